/*
 * Keeps a local SQLite record of downloaded videos in one table with an auto-increment id and
 * required name, URI and date text columns. INSERT adds a row from a downloadedModel, DELETEITEM
 * removes rows by URI, and GETITEMS reads every row back into downloadedModel objects. Each method
 * gets its database from the helper, which runs onCreate to build the table the first time the
 * file is opened.
 */
package com.dradenex.videodownloaderformusically;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class Database extends SQLiteOpenHelper {
    private static final String TableName="musicals";
    private static final String ID="id";
    private static final String NAME="name";
    private static final String DATED="dated";
    private static final String URI="uri";
    /**
     * Every data column is NOT NULL, so a model with a null name, URI or date cannot be stored.
     */
    private static final String query="CREATE TABLE "+TableName+" ("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
            +NAME+" TEXT NOT NULL, "+URI+" TEXT NOT NULL, "+DATED+" TEXT NOT NULL)";


    public Database(Context context) {
        super(context, "Musicallys.db",null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }
    /**
     * A row that breaks a constraint makes SQLiteDatabase.insert return -1 instead of throwing,
     * and that result is dropped here, so a failed insert is silent.
     */
    public void INSERT(downloadedModel model){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(NAME,model.getName());
        values.put(DATED,model.getDate());
        values.put(URI,model.getUri());
        db.insert(TableName,null,values);
    }
    public boolean DELETEITEM(downloadedModel model){
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row whose URI matches is deleted, duplicates included; the result is true when at
        // least one row went.
        return db.delete (TableName, URI+ " = ?", new String[]{String.valueOf(model.getUri())}) > 0;
    }
    public List<downloadedModel> GETITEMS(){
        List<downloadedModel> list=new ArrayList<>();
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=db.rawQuery("SELECT * FROM "+TableName,null);
        if(cursor.getCount()>0){
            // A new cursor sits before the first row, so this first moveToNext lands on row one.
            if(cursor.moveToNext()) {
                do {
                    String name=cursor.getString(cursor.getColumnIndex(NAME));
                    String date=cursor.getString(cursor.getColumnIndex(DATED));
                    String uri=cursor.getString(cursor.getColumnIndex(URI));
                    // The constructor takes name, date, URI in that order, which differs from the
                    // column order in the table.
                    list.add(new downloadedModel(name,date,uri));
                } while(cursor.moveToNext());
            }
        }
        cursor.close();
        return list;
    }
}
