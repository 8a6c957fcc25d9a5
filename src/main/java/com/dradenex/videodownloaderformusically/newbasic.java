/*
 * Serializable holder like basic with an image link added. It stores the post name, post link,
 * page title, direct download link and image link, which are set once in the constructor and read
 * only through getters.
 */
package com.dradenex.videodownloaderformusically;

import java.io.Serializable;

public class newbasic implements Serializable {
    private String Name;
    private String PostLink;
    private String Title;
    private String DownloadableLink;
    private String ImageLink;

    public newbasic(String name, String postedLink, String title, String downloadableLink, String imageLink) {
        this.Name = name;
        this.PostLink = postedLink;
        this.Title = title;
        this.DownloadableLink = downloadableLink;
        this.ImageLink = imageLink;
    }

    public String getName() {
        return Name;
    }

    public String getPostLink() {
        return PostLink;
    }

    public String getTitle() {
        return Title;
    }

    public String getDownloadableLink() {
        return DownloadableLink;
    }

    public String getImageLink() {
        return ImageLink;
    }
}
