/*
 * One entry in the downloaded-videos grid: the file name, the formatted modification date and the
 * absolute path, with an optional thumbnail. The three-argument constructor, which the grid loader
 * uses, leaves the bitmap null, so getBitmap then returns null.
 */
package com.dradenex.videodownloaderformusically;

import android.graphics.Bitmap;

import java.io.Serializable;

public class downloadedModel implements Serializable {
    private String Name;
    private String Date;
    private String Uri;
    private Bitmap bitmap;

    public downloadedModel(String name, String date, String uri, Bitmap bitmap) {
        this.Name = name;
        this.Date = date;
        this.Uri = uri;
        this.bitmap = bitmap;
    }

    public downloadedModel(String name, String date, String uri) {
        this.Name = name;
        this.Date = date;
        this.Uri = uri;
    }

    public String getName() {
        return Name;
    }

    public String getDate() {
        return Date;
    }

    public String getUri() {
        return Uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
