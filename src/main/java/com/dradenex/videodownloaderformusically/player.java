package com.dradenex.videodownloaderformusically;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the downloaded video whose ListData downloadedVideos hands over under "listData"; its uri
 * is the file's absolute path.
 */
public class player extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        ListData listData = (ListData) getIntent().getSerializableExtra("listData");
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(listData.getUri());
        videoView.start();
    }
}
