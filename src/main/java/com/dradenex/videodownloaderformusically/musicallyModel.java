/*
 * Serializable input for SoupHelper: a title that is carried into the result, and the post link
 * whose page is fetched.
 */
package com.dradenex.videodownloaderformusically;

import java.io.Serializable;

public class musicallyModel implements Serializable {
    private String Title;
    private String Link;

    public musicallyModel(String title, String link) {
        this.Title = title;
        this.Link = link;
    }

    public String getTitle() {
        return Title;
    }

    public String getLink() {
        return Link;
    }
}
