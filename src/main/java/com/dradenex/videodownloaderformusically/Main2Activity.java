/*
 * Screen opened by a shared text: it checks that the text is a video share message, pulls a title
 * and a page link out of it, and logs the raw text to Firebase Realtime Database. FetchTask then
 * downloads that page in the background, cuts a video URL and a thumbnail URL from its HTML, and
 * on success shows an interstitial ad and the thumbnail. The result is stored in the newbasic
 * field, and the download button uses it to queue a DownloadManager request into a subfolder of
 * the public Download folder. DownloadReceiver later finds that file by its title.
 */
package com.dradenex.videodownloaderformusically;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Main2Activity extends AppCompatActivity implements View.OnClickListener{
    private ImageView videoThumbnail,playIcon;
    private ImageButton cancel,download;
    /**
     * Stays null until FetchTask succeeds; the download button checks it to know whether a video
     * link is ready.
     */
    private newbasic newbasic;
    private ProgressBar progressBar;
    private InterstitialAd ad;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main2);
        MobileAds.initialize(this,"ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        ad=new InterstitialAd(this);
        ad.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        ad.loadAd(new AdRequest.Builder().build());
        videoThumbnail=findViewById(R.id.thumbnail);
        playIcon=findViewById(R.id.icon);
        cancel=findViewById(R.id.cancelBtn);
        download=findViewById(R.id.downloadBtn);
        progressBar=findViewById(R.id.ppgg);

        Intent intent=getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        cancel.setOnClickListener(this);
        download.setOnClickListener(this);

        // Only a plain-text ACTION_SEND starts a fetch; any other launch leaves newbasic null, so
        // the download button only asks the user to wait.
        if(Intent.ACTION_SEND.equals(action) && type != null){
            if ("text/plain".equals(type)) {
                // The shared text must be non-null, because checkMusicallyLink calls startsWith on
                // it.
                String string=intent.getStringExtra(Intent.EXTRA_TEXT);
                if(checkMusicallyLink(string)) {
                    musicallyModel model=getMusicallyInfo(string);
                    DatabaseReference myRef= FirebaseDatabase.getInstance().getReference();
                    // push() makes a new child key under "Copied" each time, so every share adds
                    // its own entry instead of overwriting one.
                    DatabaseReference reference=myRef.child("Copied").push();
                    reference.child("FromSend").setValue(string);


                    // The page is fetched off the main thread, and the screen fills in when
                    // onPostExecute runs.
                    new FetchTask(this).execute(model);
                }else{
                    Toast.makeText(this, "Not a Musical.ly URL...", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }
    /**
     * The match is a case-sensitive prefix test against the two known opening phrases.
     */
    private boolean checkMusicallyLink(String stringExtra) {
        return stringExtra.startsWith("Check out this musical.ly made by") || stringExtra.startsWith("OMG! Check out");

    }

    /**
     * Pulls the title and the link out of the share text by fixed offsets; if a marker other than
     * "&" is missing, indexOf gives -1 and substring throws.
     */
    private musicallyModel getMusicallyInfo(String stringExtra) {
        String title,link;
        if(stringExtra.startsWith("OMG!")){
         // The title runs from just after "@" to three characters before "video!"; for "OMG! Check
         // out @abc's video! ..." fromStr points at "a", "video!" sits six characters later, 6-3 =
         // 3, and the title is "abc".
         int fromStr=stringExtra.indexOf("@")+1;
         int toStr=stringExtra.indexOf("video!",fromStr)-3;
         title=stringExtra.substring(fromStr,toStr);
         Log.i("CONVERTED",title);
         if(stringExtra.contains("v16")){
             int linkFrom=stringExtra.indexOf("http://");
             int linkTo=stringExtra.length();
             link=stringExtra.substring(linkFrom,linkTo);
             Log.i("CONVERTED",link);
             return new musicallyModel(title,link);
         }else{
             int linkFrom=stringExtra.indexOf("https://");
             int linkTo=stringExtra.indexOf("html",linkFrom)+4;
             link=stringExtra.substring(linkFrom,linkTo);
             Log.i("CONVERTED",link);
             return new musicallyModel(title,link);
         }
        }
        // A link ends at the first "&" after its start, or at the end of the text.
        if(stringExtra.contains("with")){
            // "made by" is 7 characters, so +9 also skips the two characters after it; in "made by
            // @abc with", it lands on "a", giving the title "abc " with the space before "with"
            // kept.
            int indexStart=stringExtra.indexOf("made by")+9;
            Log.i("TitleIndexSt",""+indexStart);
            int indexEnd=stringExtra.indexOf("with");
            Log.i("TitleIndexEn",""+indexEnd);
            title=stringExtra.substring(indexStart,indexEnd);
            Log.i("TitleFetched",title);

            // Assumes the link starts exactly 20 characters after "with".
            int linkStart=indexEnd+20;
            Log.i("LinkStInd",""+linkStart);
            int linkEnd=stringExtra.indexOf("&",linkStart);
            if(linkEnd<0) linkEnd=stringExtra.length();
            Log.i("LinkEndInd",""+linkStart);
            link=stringExtra.substring(linkStart,linkEnd);
            Log.i("LinkFetched",link);
        }
        else{
            int indexStart=stringExtra.indexOf("made by")+9;
            Log.i("TitleIndexSt",""+indexStart);
            int indexEnd=stringExtra.indexOf(":");
            Log.i("TitleIndexEn",""+indexEnd);
            title=stringExtra.substring(indexStart,indexEnd);
            Log.i("TitleFetched",title);

            // The link starts right after the first colon, so a space following the colon becomes
            // part of the link.
            int linkStart=indexEnd+1;
            int linkEnd=stringExtra.indexOf("&",linkStart);
            if(linkEnd<0) linkEnd=stringExtra.length();
            link=stringExtra.substring(linkStart,linkEnd);
            Log.i("TitleFetched",link);
        }
        return new musicallyModel(title,link);
    }

    /**
     * Below API 23, storage permission is granted at install, so nothing happens. On newer
     * versions, a rationale dialog is shown first when the system says to, and request code 123 is
     * used either way. Granting the permission does not start the download, so the user must tap
     * download again.
     */
    private void validPermits() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder=new AlertDialog.Builder(this);
                    builder.setTitle("Permission Needed");
                    builder.setMessage("Permission needed for downloading Musically Videos into your device storage.");
                    builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(Main2Activity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                        }
                    });
                    builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog dialog=builder.create();
                    dialog.show();
                }else {
                    ActivityCompat.requestPermissions(Main2Activity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancelBtn:
                finish();
                break;
            case R.id.downloadBtn:
                // A tap before the fetch finishes only shows a wait message.
                if(newbasic!=null){
                    if(ContextCompat.checkSelfPermission(Main2Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        validPermits();
                    }else {
                        DownloadManager manager=(DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request=new DownloadManager.Request(Uri.parse(newbasic.getDownloadableLink()));
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        final File fldr=new File("Musical.ly Downloads");
                        request.setMimeType("video/mp4");
                        // The title doubles as the file name, and DownloadReceiver rebuilds the
                        // file's path from the title, so the two must stay equal.
                        String timestamp=(int)System.currentTimeMillis()+".mp4";
                        // Only the folder name is used; the file goes into a folder of that name
                        // inside the public Download folder, as only standard folders are allowed.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fldr.getName()+"/"+timestamp);
                        request.setTitle(timestamp);
                        request.setDescription("Be Patient, Your Musical.ly is downloading.");
                        manager.enqueue(request);
                        Toast.makeText(this, "Downloading Started...", Toast.LENGTH_SHORT).show();
                        // The screen closes at once; the download keeps going in the system
                        // DownloadManager, which posts a notification when it completes.
                        finish();
                    }
                }else {
                    Toast.makeText(this, "please wait...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Keeps the activity as its context for the failure toast, and writes its result back into the
     * activity's newbasic field.
     */
    private class FetchTask extends AsyncTask<musicallyModel,Void,newbasic>{
        private Context context;
        public FetchTask(Context context){
            this.context=context;

        }
        @Override
        protected newbasic doInBackground(musicallyModel... model) {
            // Only the first model passed to execute is used.
            if (model != null) {
                try {
                    String musicallyTitle=model[0].getTitle();
                    String musicallyLink=model[0].getLink();
                    // Sends a desktop browser user agent and an Accept-Encoding header with the
                    // request; any network failure surfaces as an IOException and yields null.
                    Document document = Jsoup.connect(musicallyLink)
                            .header("Accept-Encoding", "gzip, deflate")
                            .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0")
                            .get();
                    // A page of 1200 characters or fewer is treated as having no video.
                    if(document.toString()==null || document.toString().length()<=1200){
                       return null;
                    }
                    String htmlCode=document.toString();

                        String videoUrl;
                        int videoIndex1 = htmlCode.indexOf("//");
                        int videoIndex2 = htmlCode.indexOf("\"", videoIndex1);
                        // Takes the first "//" in the page up to the next quote as the video URL;
                        // this depends on the page layout, and a page without both has none.
                        if(videoIndex1<0 || videoIndex2<0) return null;
                        videoUrl = htmlCode.substring(videoIndex1, videoIndex2);
                    int imageTagInd=htmlCode.indexOf("<meta property=\"og:image\"");
                    int imageTagEnd=htmlCode.indexOf("<meta property=\"og:title\"");
                    // The offsets 35 and 5 cut the URL out of the og:image tag; this needs
                    // og:title to follow og:image, else there is no thumbnail (null).
                    String imageLink=imageTagInd<0 || imageTagEnd<imageTagInd+40 ? null : htmlCode.substring(imageTagInd+35,imageTagEnd-5);
                    Log.i("ImageAddress",""+imageLink);
                    Log.i("URLCOPIED",videoUrl);
                        // A URL beginning "//m" is used as it is, with "https:" put in front.
                        if (videoUrl.length() > 0 && videoUrl.startsWith("//m")) {
                            return new newbasic(musicallyTitle,musicallyLink,document.title(),"https:" + videoUrl,imageLink);
                        } else if (videoUrl.length() > 0 && videoUrl.startsWith("//api") && htmlCode.indexOf("secure=1",videoIndex1)>=0) {
                            int indexStart=htmlCode.indexOf("//");
                            int indexEnd=htmlCode.indexOf("secure=1",indexStart)+8;
                            String videoCode=htmlCode.substring(indexStart,indexEnd);
                            Log.i("APIVIDEO",videoCode);
                            return new newbasic(musicallyTitle,musicallyLink,document.title(),"https:" + videoCode,imageLink);
                        }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(newbasic newbasic) {
            if(newbasic!=null){
               // The ad is shown only if it has already loaded; the code does not wait for it.
               if(ad.isLoaded()){
                   ad.show();
               }
                Picasso.get().load(newbasic.getImageLink()).into(videoThumbnail);
                progressBar.setVisibility(View.GONE);
                playIcon.setVisibility(View.VISIBLE);
                // The field is set last, which is what lets the download button go ahead.
                Main2Activity.this.newbasic=newbasic;
            }else{
                Toast.makeText(context, "Video not found...", Toast.LENGTH_SHORT).show();
                // A failed fetch closes the screen, so no download can be started for that share.
                finish();
            }
            super.onPostExecute(newbasic);
        }
    }

}
