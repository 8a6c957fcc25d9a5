/*
 * Scrapes a post page for a video link on a background thread and hands the link to the system
 * download manager. doInBackground fetches the page with Jsoup and takes the first
 * protocol-relative URL in the page source. It accepts that URL only when it begins with "//m", or
 * when it begins with "//api" and "secure=1" appears later in the page. onPostExecute then runs on
 * the UI thread with the resulting basic, or with null, which shows a toast instead of a download.
 */
package com.dradenex.videodownloaderformusically;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SoupHelper extends AsyncTask<musicallyModel, Void, basic> {
    private Context context;

    public SoupHelper(Context context) {
        this.context = context;
        Log.i("SoupHelper", "Cunstroctor Called");
    }

    @Override
    protected basic doInBackground(musicallyModel... musicallyModels) {
        // Only the first model is read, so callers pass exactly one. A null array falls through to
        // the final null.
        if (musicallyModels != null) {
            String title = musicallyModels[0].getTitle();
            String PostLink = musicallyModels[0].getLink();
            try {
                // The page is fetched with a desktop browser user agent and with gzip or deflate
                // accepted. A failed fetch throws IOException, which is caught below, and the task
                // then yields null.
                Document document = Jsoup.connect(PostLink)
                        .header("Accept-Encoding", "gzip, deflate")
                        .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0")
                        .get();
                if (document.toString() != null) {
                    // A page source of 1200 characters or fewer is treated as having no video and
                    // gives null.
                    if (document.toString().length() > 1200) {
                        String m_content = document.toString();
                        // the first protocol-relative URL in the page is taken as the video link
                        int Start = m_content.indexOf("//");
                        // With no "//", or no quote after it, the page has no link: null.
                        int End = m_content.indexOf("\"", Start);
                        if (Start < 0 || End < 0) return null;
                        // Example: a "//" at index 40 and the next quote at index 75 give a
                        // 35-character link that keeps the "//" and stops before the quote.
                        String VideoLink = m_content.substring(Start, End);
                        Log.i("URLCOPIED", VideoLink);

                        // A link that matches neither branch falls through to the final return of
                        // null.
                        if (VideoLink.length() > 0 && VideoLink.startsWith("//m")) {
                            VideoLink = "https:" + VideoLink;
                            return new basic(title, PostLink, document.title(), VideoLink);
                        } else if (VideoLink.length() > 0 && VideoLink.startsWith("//api") && m_content.indexOf("secure=1", Start) >= 0) {
                            // The API link is cut after "secure=1" (8 characters), replacing the
                            // end found at the first quote; without "secure=1" it is no match.
                            End = m_content.indexOf("secure=1", Start) + 8;
                            VideoLink = m_content.substring(Start, End);
                            Log.i("APIVIDEO", VideoLink);
                            VideoLink = "https:" + VideoLink;
                            return new basic(title, PostLink, document.title(), VideoLink);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(basic basic) {
        if (basic != null) {
            context.sendBroadcast(new Intent("LPCLPC"));
            Log.i("SoupHelper", "post Called");
            // The system shows a notification both while the file downloads and after it
            // completes.
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(basic.getDownloadableLink()));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Only the name of this relative File is used, as a subfolder of the public Download
            // folder, as only standard folders are allowed.
            File file = new File("Musical.ly Downloads");
            request.setMimeType("video/mp4");
            // The millisecond clock is cut to its low 32 bits, so the name is a number that may
            // begin with a minus sign. The same name is also used as the download title.
            String VidName = (int) System.currentTimeMillis()+".mp4";
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file.getName() + "/" + VidName);
            request.setTitle(VidName);
            request.setDescription("Be Patient, Your Musical.ly is downloading.");
            downloadManager.enqueue(request);
        } else {
            Toast.makeText(context, "Video not found...", Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(basic);
    }
}
