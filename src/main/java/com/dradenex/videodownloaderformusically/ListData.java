/*
 * Serializable holder of a name, date and URI, set once in the constructor and only read back
 * through getters.
 */
package com.dradenex.videodownloaderformusically;

import java.io.Serializable;

public class ListData implements Serializable {

    private String Name,Date,Uri;
    public ListData(String Name,String Date,String Uri){
        this.Name=Name;
        this.Date=Date;
        this.Uri=Uri;
    }
    public String getName(){
        return Name;
    }
    public String getDate(){
        return Date;
    }
    public String getUri(){
        return Uri;
    }
}
