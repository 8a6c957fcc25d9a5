package com.dradenex.videodownloaderformusically.services;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dradenex.videodownloaderformusically.MainActivity;
import com.dradenex.videodownloaderformusically.Prefrences;
import com.dradenex.videodownloaderformusically.SoupHelper;

/**
 * Background downloader started by MainActivity's switch: while it runs, every copied text that
 * passes MainActivity's share-text check is parsed the same way and handed to SoupHelper, which
 * enqueues the download. It saves its running state when it starts; the switch saves false when
 * it stops the service.
 */
public class MyService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {
    private ClipboardManager clipboardManager;

    @Override
    public void onCreate() {
        super.onCreate();
        new Prefrences(this).SaveServiceStatus(true);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(this);
    }

    @Override
    public void onPrimaryClipChanged() {
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            String text = clip.getItemAt(0).coerceToText(this).toString();
            if (MainActivity.checkMusicallyLink(text)) {
                new SoupHelper(this).execute(MainActivity.getMusicallyInfo(text));
            }
        }
    }

    @Override
    public void onDestroy() {
        clipboardManager.removePrimaryClipChangedListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
