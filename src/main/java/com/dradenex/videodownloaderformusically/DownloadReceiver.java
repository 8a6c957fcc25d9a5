/*
 * Handles the system's download-complete broadcast by moving the finished video out of the public
 * Download folder into a fixed folder at the root of external storage. On a worker thread it looks
 * up the download by its ID and, when the download succeeded, rebuilds the source path from the
 * download's title. This works because Main2Activity saves each file under a subfolder of
 * Download, using the title as the file name. copyFile then copies the file, asks the media
 * scanner to index the copy and deletes the source.
 */
package com.dradenex.videodownloaderformusically;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any other action reaching this receiver is ignored.
        if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
            // The query and the file copy run on their own thread, because onReceive is called on
            // the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final File folder=new File(Environment.getExternalStorageDirectory()+"/Musical.ly (Videos) Downloads");
                    Bundle extras = intent.getExtras();
                    DownloadManager.Query q = new DownloadManager.Query();
                    // If the extra is absent, getLong returns 0 and the query matches no download.
                    q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor c = manager.query(q);
                    // With no matching row nothing is copied, but the cursor is still closed
                    // below.
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Failed or unfinished downloads are left where they are.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            String fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                            // The path comes from the title alone, so a download that was not
                            // saved this way points at a missing file; opening it then throws
                            // FileNotFoundException, which the catch below handles.
                            final File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/Musical.ly Downloads/"+fileName);
                            Log.i("Completed",file.getAbsolutePath());
                           final File destFile=new File(folder,file.getName());
                           try {
                               copyFile(file,destFile,context);
                           } catch (IOException e) {
                               e.printStackTrace();
                           }
                        }
                    }
                    c.close();
                }
            }).start();

        }
    }
    /**
     * Copies sourceFile to destFile, then deletes the source once both exist, so a successful call
     * acts as a move.
     */
    public static void copyFile(File sourceFile,File destFile,Context context) throws IOException {
        // The destination folder is created on first use, along with any missing parent folders.
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // A FileOutputStream truncates an existing destination, so an older file with the same
            // name is replaced rather than appended to.
            destination.transferFrom(source, 0, source.size());
            if(sourceFile.exists() && destFile.exists()){
                Log.i("Completed_move",sourceFile.getName());
                // The scan broadcast lets media apps list the new copy.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(destFile)));
                // Deletion is attempted only after the copy; if it fails, both files remain.
                if(sourceFile.delete()){
                    Log.i("Completed","File Deleted");
                }
            }
        }
        finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }
}
