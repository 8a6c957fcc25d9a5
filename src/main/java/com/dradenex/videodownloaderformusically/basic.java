/*
 * Serializable result of SoupHelper, holding the request title, the post link, the fetched page
 * title and the https video link. onPostExecute reads only the video link, to start the download.
 */
package com.dradenex.videodownloaderformusically;

import java.io.Serializable;

public class basic implements Serializable {
    private String Name;
    private String PostLink;
    private String Title;
    private String DownloadableLink;

    public basic(String name, String postedLink, String title, String downloadableLink) {
        this.Name = name;
        this.PostLink = postedLink;
        this.Title = title;
        this.DownloadableLink = downloadableLink;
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
}
