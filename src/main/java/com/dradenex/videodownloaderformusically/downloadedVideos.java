/*
 * Lists the files of one external-storage folder as a grid, opens a tapped file in the player
 * activity, and shows an interstitial ad. onCreate reads the folder and, when it can be listed,
 * starts LoadVideosTask. That task builds one downloadedModel per file off the UI thread, then
 * sets the grid adapter and VideoListData together. The click handler copies the tapped entry's
 * name, date and path into a ListData extra for player. When the folder cannot be listed, an
 * empty-state view replaces the grid and the progress bar.
 */
package com.dradenex.videodownloaderformusically;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class downloadedVideos extends AppCompatActivity {
    /**
     * This stays null until LoadVideosTask finishes, and the grid has no items to tap before then.
     */
    private List<downloadedModel> VideoListData;
    private InterstitialAd ad;

    @Override
    protected void onResume() {
        // onCreate always runs before onResume, so ad is set by now. The ad is shown on every
        // resume once it has loaded, including returns from the player.
        if (ad.isLoaded()) {
            ad.show();
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_videos);
        LinearLayout view = findViewById(R.id.ok);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        setTitle("Downloaded Musical.lys");
        ad = new InterstitialAd(downloadedVideos.this);
        ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        ad.loadAd(new AdRequest.Builder().build());
        GridView gv = findViewById(R.id.gridView);
        File videofiles = new File(Environment.getExternalStorageDirectory() + "/Musical.ly (Videos) Downloads");
        // listFiles gives null when the path is not a readable directory. An empty folder gives an
        // empty array, which leads to an empty grid rather than the empty-state view.
        File[] videos = videofiles.listFiles();
        ProgressBar progressBar = findViewById(R.id.pb);

        if (videos != null) {
            LoadVideosTask task = new LoadVideosTask(this, gv, progressBar);
            task.execute(videos);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the same list the adapter was built from, so it matches the
                    // tapped cell.
                    ListData listData = new ListData(VideoListData.get(position).getName(), VideoListData.get(position).getDate(), VideoListData.get(position).getUri());
                    Intent intent = new Intent(downloadedVideos.this, player.class);
                    intent.putExtra("listData", listData);
                    startActivity(intent);
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
            gv.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private class LoadVideosTask extends AsyncTask<File[], Void, List<downloadedModel>> {
        private Context context;
        private GridView gridView;
        private Database database;
        private ProgressBar progressBar;
        private DateFormat dateFormat;

        public LoadVideosTask(Context context, GridView gridView, ProgressBar progressBar) {
            this.context = context;
            this.gridView = gridView;
            this.progressBar = progressBar;
            // Dates use the medium US style, with the month abbreviated.
            dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
        }

        @Override
        protected List<downloadedModel> doInBackground(File[]... files) {
            File[] videos = files[0];
            List<downloadedModel> dataList = new ArrayList<>();

            // Entries keep the order listFiles returns them in, and subfolders are listed just
            // like files.
            for (int i = 0; i < videos.length; i++) {
                String name = videos[i].getName();
                String path = videos[i].getAbsolutePath();
                String Date = dateFormat.format(videos[i].lastModified());
                dataList.add(new downloadedModel(name, Date, path));
            }
            return dataList;
        }

        @Override
        protected void onPostExecute(List<downloadedModel> dataList) {
            super.onPostExecute(dataList);
            MyAdapter adapter = new MyAdapter(context, dataList);
            gridView.setAdapter(adapter);
            // The adapter and the click handler share this same list.
            VideoListData = dataList;
            progressBar.setVisibility(View.GONE);
        }
    }
}
