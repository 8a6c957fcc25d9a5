/*
 * Takes text shared from a video app and pasted into an input field, checks its leading phrase,
 * splits it into an uploader name and a post link, then scrapes the post page on a background
 * thread to find a video URL and hands it to the system DownloadManager. fetch is the entry point:
 * it validates the text, checks storage permission, logs the input to Firebase, shows a progress
 * dialog and starts FetchTask, which clears the field and dismisses the dialog on success. The
 * activity also hosts a switch that starts or stops MyService, whose saved state lives in
 * Prefrences, plus interstitial and banner ads, a rating prompt, a navigation drawer, and menu
 * dialogs that compose feedback email through a chooser.
 */
package com.dradenex.videodownloaderformusically;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.FirebaseDatabase;
import com.dradenex.videodownloaderformusically.help.HowToUse;
import com.dradenex.videodownloaderformusically.services.MyService;

import hotchemi.android.rate.AppRate;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static nested task, so it keeps no hidden reference to the activity; everything it touches
     * on completion (context, progress dialog, input field) is passed in explicitly. It takes one
     * musicallyModel and yields a basic, or null when no video link could be found.
     */
    private static class FetchTask extends AsyncTask<musicallyModel, Void, basic> {

        private Context context;
        private AlertDialog alertDialog;
        private EditText editText;



        public FetchTask(Context context, AlertDialog alertDialog, EditText editText) {
            this.context = context;
            this.alertDialog = alertDialog;
            this.editText = editText;
            Log.i("SoupHelper","Cunstroctor Called");
        }


        /**
         * Runs off the UI thread and reads only the first model. It downloads the post page with
         * Jsoup, sending a gzip header and a desktop browser user agent, and needs a serialized
         * page longer than 1200 characters. A result goes to onPostExecute, and null is returned
         * for a short page, an IOException or any candidate link of another shape.
         */
        @Override
        protected basic doInBackground(musicallyModel... musicallyModels) {
            if (musicallyModels != null){
                String title = musicallyModels[0].getTitle();
                String link = musicallyModels[0].getLink();

                try{
                    Document doc = Jsoup.connect(link).header("Accept-Encoding", "gzip, deflate")
                            .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0")
                            .get();
                    if (doc.toString() != null && doc.toString().length() > 1200){
                        String someHtml = doc.toString();
                        // Takes the first "//" anywhere in the serialized HTML and cuts up to the
                        // next double quote, so the candidate is the first scheme-relative URL on
                        // the page. For example, an attribute value written as "//mABC" gives
                        // videoLink "//mABC". A page with no "//", or no quote after it, has no
                        // candidate and gives null.
                        int startIndex = someHtml.indexOf("//");
                        int endIndex = someHtml.indexOf("\"",startIndex);
                        if (startIndex < 0 || endIndex < 0) return null;
                        String videoLink = someHtml.substring(startIndex, endIndex);
                        Log.i("URLCOPIED", videoLink);

                        // A candidate starting with "//m" is used as is; "https:" is prepended
                        // because the scraped link has no scheme.
                        if (videoLink.length() > 0 && videoLink.startsWith("//m")){
                            return new basic(title,link,doc.title(),"https:"+videoLink);
                        }else if (videoLink.length() > 0 && videoLink.startsWith("//api") && someHtml.indexOf("secure=1", startIndex) >= 0){
                            // For "//api" candidates the cut is redone to end just after
                            // "secure=1": 8 is that token's length, so if it starts at index 100
                            // the substring ends at 108 and includes the whole parameter. Without
                            // "secure=1" the candidate is of another shape and null is returned.
                            String apiLink = someHtml.substring(startIndex, someHtml.indexOf("secure=1", startIndex)+8);
                            Log.i("APIVIDEO", apiLink);
                            return new basic(title,link,doc.title(),"https:"+apiLink);
                        }

                    }

                }catch (IOException ex){
                    ex.printStackTrace();

                }




            }
            return null;
        }

        /**
         * Runs on the UI thread. It dismisses the progress dialog only if it is still showing,
         * because the dialog is cancelable and the user may have closed it. On success it then
         * clears the input, records both links as Crashlytics keys and enqueues an mp4 download
         * with a visible notification; on failure it says so.
         */
        @Override
        protected void onPostExecute(basic basic) {
            if (alertDialog.isShowing()){
                alertDialog.dismiss();
            }
            if (basic != null){

                editText.setText("");
                Log.i("SoupHelper","post Called");
                DownloadManager manager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                Crashlytics.setString("DownloadableLink", basic.getDownloadableLink());
                Crashlytics.setString("PostLink", basic.getPostLink());
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(basic.getDownloadableLink()));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                // The File is used only for getName, which returns this whole string because it
                // has no separator; that name becomes a subfolder of the public Download folder,
                // as only standard folders are allowed.
                File file = new File("Musical.ly Downloads");
                request.setMimeType("video/mp4");
                // The same generated name is used for the destination file and for the
                // notification title.
                String timestamp = (int)System.currentTimeMillis() + ".mp4";

                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file.getName() + "/" + timestamp);
                request.setTitle(timestamp);
                request.setDescription("Be Patient, Your Musical.ly is downloading.");
                manager.enqueue(request);
            }
            else {
                Toast.makeText(context,"Video not found...",Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(basic);

        }
    }


    /**
     * Input field holding the pasted share text; FetchTask receives it and clears it after a
     * successful fetch.
     */
    private EditText editText;
    /**
     * Interstitial created and loaded in onCreate; it is shown on resume, when the service is
     * switched on and on back press, whenever it has finished loading.
     */
    private InterstitialAd ad;
    /**
     * Set to this in onCreate; the switch listener and fetch's toast read it, so they must not run
     * before onCreate.
     */
    private Context context;
    /**
     * Switch that controls MyService; onPostResume restores it from the saved service state.
     */
    private SwitchCompat triggerButton;
    private Prefrences prefrences;
    private Database database;

    /**
     * Acts only on API 23 and above when write-storage permission is missing. If the system asks
     * for a rationale, a dialog explains it and its Allow button requests the permission with code
     * 123. Otherwise the first call requests it directly and sets the StoragePermissionStatus
     * flag; later calls in that state only show a toast.
     */
    private void validatePermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Permission Needed");
                    builder.setMessage("Permission needed for downloading Musically Videos into your device storage.");
                    builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                    , 123);
                        }
                    });
                    builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                } else if (!new Prefrences(this).checkPermissionStatus()){
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                    new Prefrences(this).updatePermissionStatus(true);
                }else {
                    Toast.makeText(MainActivity.this,"Allow Storage Permission", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * setChecked notifies the switch listener when the state changes. Restoring true therefore
     * reaches the listener, but it skips startService because the saved state is already true.
     * Restoring false saves false and stops the service.
     */
    @Override
    protected void onPostResume() {

        triggerButton.setChecked(new Prefrences(this).getServiceSavedState());

        // A loaded interstitial is shown on every resume, including the return from a previous ad.
        if (ad.isLoaded()){
            ad.show();

        }

        super.onPostResume();
    }

    /**
     * Accepts only text beginning with one of two fixed phrases; anything else makes fetch show
     * "Invalid URL". An empty string never gets here because fetch checks length first.
     */
    public static boolean checkMusicallyLink(String link){
        return link.startsWith("Check out this musical.ly made by") || link.startsWith("OMG! Check out");
    }



    // Extracts the uploader name and the post link from the shared text
    public static musicallyModel getMusicallyInfo(String shareText) {

        // Three text shapes are handled. For the "OMG!" shape the title runs from after the first
        // "@" to 3 characters before "video!", so "OMG! Check out @abc's video!" gives "abc", with
        // "'s " dropped. The other indexes here assume the expected markers are present: a missing
        // marker gives -1 and substring throws, and fetch does not catch that. A link ends at the
        // first "&" after its start, or at the end of the text when none follows.
        if (shareText.startsWith("OMG!")){
            int indexTitSt = shareText.indexOf("@") + 1;
            int indexTitEnd = shareText.indexOf("video!", indexTitSt) -3;
            String title = shareText.substring(indexTitSt, indexTitEnd);
            Log.i("CONVERTED", title);
            String convertedLink;
           if (shareText.contains("v16")){
               int linkstart = shareText.indexOf("http://");
               int linkend = shareText.length();
               convertedLink = shareText.substring(linkstart, linkend);
           }else {
               int linkstart = shareText.indexOf("https://");
               // Adding 4, the length of "html", keeps that suffix in the link.
               int linkend = shareText.indexOf("html", linkstart) + 4;
               convertedLink = shareText.substring(linkstart, linkend);
           }
            Log.i("CONVERTED", convertedLink);
            return new musicallyModel(title, convertedLink);
        }else if (shareText.contains("with")){
            int indexTitSt = shareText.indexOf("made by") + 9;
            Log.i("TitleIndexSt", indexTitSt + "");
            int indexTitEnd = shareText.indexOf("with");
            Log.i("TitleIndexEn", indexTitEnd + "");

            String title = shareText.substring(indexTitSt, indexTitEnd);
            Log.i("TitleFetched", title);

            // The link is assumed to begin exactly 20 characters after the start of "with" and to
            // end at the first "&" after that.
            int linkIndexSt = indexTitEnd + 20;
            Log.i("LinkStInd", linkIndexSt + "");

            int linkIndexEnd = shareText.indexOf("&", linkIndexSt);
            if (linkIndexEnd < 0) linkIndexEnd = shareText.length();
            Log.i("LinkEndInd", linkIndexSt + "");

            String link = shareText.substring(linkIndexSt, linkIndexEnd);
            Log.i("LinkFetched", link);

            return new musicallyModel(title, link);
        }else {
            // Remaining shape: the title runs up to the first ":" and the link lies between that
            // colon and the first "&" after it, or the end of the text.
            int indexTitSt = shareText.indexOf("made by") + 9;
            Log.i("TitleIndexSt", indexTitSt + "");
            int indexTitEnd = shareText.indexOf(":");
            Log.i("TitleIndexEn", indexTitEnd + "");
            String title = shareText.substring(indexTitSt, indexTitEnd);
            Log.i("TitleFetched", title);
            int linkEnd = shareText.indexOf("&", indexTitEnd + 1);
            if (linkEnd < 0) linkEnd = shareText.length();
            String link = shareText.substring(indexTitEnd + 1, linkEnd);
            Log.i("TitleFetched", link);
            return new musicallyModel(title, link);
        }


    }

    /**
     * Custom view for the AppRate prompt configured in onCreate.
     */
    private View getDialog(){
        return LayoutInflater.from(this).inflate(R.layout.rate,null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.topmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds, but does not show, a dialog around the given view; callers call show(). Position 0
     * is general feedback (message only), 1 is "not working" (message plus post link, both
     * required) and 2 is an improvement suggestion (name and message). Send builds an ACTION_SEND
     * email of type message/rfc822 and opens a chooser. If no app can take it,
     * ActivityNotFoundException is caught and a toast asks for a mail app.
     */
    private AlertDialog show(View view, final int position){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        ImageButton closeBtn = view.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        final TextView title = view.findViewById(R.id.titleTxt);
        final EditText name = view.findViewById(R.id.name);
        final EditText postLink = view.findViewById(R.id.postLink);
        final EditText message  = view.findViewById(R.id.message);
        Button send = view.findViewById(R.id.sendBtnDilog);

        // Hides the fields that the chosen position does not use, so the same layout serves all
        // three menu entries.
        if (position == 0){
            title.setText("Write Feedback");
            name.setVisibility(View.GONE);
            postLink.setVisibility(View.GONE);
        }else if (position == 1){
            title.setText("App Not Working ?");
        }else if (position == 2){
            title.setText("How App Can Improve ?");
            postLink.setVisibility(View.GONE);
        }


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position == 0){
                    if (message.getText().toString().length() > 0){
                        String[] emails = { "support@mail.example"};
                        String mailSubject = "Musically Downloader Feedback";
                        String body = message.getText().toString();

                        Intent intent = new Intent(Intent.ACTION_SEND,
                                Uri.parse("mailto:support@mail.example"));
                        intent.setType("message/rfc822");

                        intent.putExtra(Intent.EXTRA_EMAIL, emails);
                        intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                        intent.putExtra(Intent.EXTRA_TEXT, body);
                        try {

                            startActivity(Intent.createChooser(intent, "Send Mail..."));

                        } catch (ActivityNotFoundException e) {

                            Toast.makeText(MainActivity.this, "Please Install any mail app to continue..", Toast.LENGTH_SHORT).show();

                        }
                    }else {
                        message.setError("Required.");

                    }

                }else if (position == 1){
                    // Both the message and the post link must be non-empty; the link is appended
                    // after a blank line so it stands apart in the mail body.
                    if (message.getText().toString().length() > 0 && postLink.getText().toString().length() > 0){
                        String[] emails = { "support@mail.example"};
                        String mailSubject = "Musically Not Working !";
                        String body = message.getText().toString() + "\n\nPostLink : " +
                                postLink.getText().toString();

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("message/rfc822");

                        intent.putExtra(Intent.EXTRA_EMAIL, emails);
                        intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                        intent.putExtra(Intent.EXTRA_TEXT, body);
                        try {

                            startActivity(Intent.createChooser(intent, "Send Mail..."));

                        } catch (ActivityNotFoundException e) {

                            Toast.makeText(MainActivity.this, "Please Install any mail app to continue..", Toast.LENGTH_SHORT).show();

                        }
                    }else {
                        Toast.makeText(MainActivity.this,"One or more fileds are required", Toast.LENGTH_SHORT).show();
                    }

                }else if (position == 2){
                    // Only the message is required here; the name follows it after a blank line.
                    if (message.getText().toString().length() > 0){
                        String[] emails = { "support@mail.example"};
                        String mailSubject = "Musically Downloader Improvement";
                        String body = message.getText().toString() + "\n\nName : " +
                                name.getText().toString();

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("message/rfc822");

                        intent.putExtra(Intent.EXTRA_EMAIL, emails);
                        intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                        intent.putExtra(Intent.EXTRA_TEXT, body);
                        try {

                            startActivity(Intent.createChooser(intent, "Send Mail..."));

                        } catch (ActivityNotFoundException e) {

                            Toast.makeText(MainActivity.this, "Please Install any mail app to continue..", Toast.LENGTH_SHORT).show();

                        }
                    }else {
                        message.setError("Required.");

                    }
                }
            }
        });

        return dialog;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Maps the three menu ids to dialog positions 1, 2 and 0, all using the app_not_working
        // layout. The call to super happens for every item.
        int id = item.getItemId();

        if (id == R.id.appNotWorking){

            show(LayoutInflater.from(this).inflate(R.layout.app_not_working, null), 1).show();
        }else if (id == R.id.improve){
            show(LayoutInflater.from(this).inflate(R.layout.app_not_working, null), 2).show();
        }else if (id == R.id.sendFeedback){
           show(LayoutInflater.from(this).inflate(R.layout.app_not_working, null), 0).show();
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Runs the setup in an order the rest of the class depends on. context, prefrences, ad and
     * triggerButton are assigned here before the switch listener, onPostResume or fetch read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        editText = findViewById(R.id.downloadEdit);
        getSupportActionBar().setTitle("Musical.ly Dwonloader");
        context = this;
        prefrences = new Prefrences(context);

        // AppRate shows its prompt only after 2 days since install and 3 launches, reminding every
        // 2 days, using the custom rate view; monitor records this launch before the check.
        AppRate.with(this)
                .setInstallDays(2)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setView(getDialog())
                .setTitle("Enjoying Musically Downloader ?")
                .setMessage("")
                .monitor();

        AppRate.showRateDialogIfMeetsConditions(this);


        // The Mobile Ads SDK is initialized with the app id before either ad loads. The
        // interstitial and the banner each get their own request.
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.adView);
        ad = new InterstitialAd(this);
        ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        ad.loadAd(new AdRequest.Builder().build());
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        triggerButton = findViewById(R.id.trigger);
        // Without storage permission the listener asks for it and turns the switch back off. That
        // setChecked call re-enters this listener once, and the nested setChecked(false) is then a
        // no-op, so the recursion ends. When switched on, it shows a loaded interstitial and
        // starts MyService only if the saved state is still false. Switching off saves false and
        // stops the service.
        triggerButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Intent intent = new Intent(MainActivity.this.context, MyService.class);

                if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    validatePermissions();
                    triggerButton.setChecked(false);
                }else {
                    if (b){
                        if (ad.isLoaded()){
                            ad.show();
                            if (!prefrences.getServiceSavedState()){
                                startService(intent);
                                Toast.makeText(MainActivity.this.context,"Service Started", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            if (!prefrences.getServiceSavedState()){
                                startService(intent);
                                Toast.makeText(MainActivity.this.context,"Service Started", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }else {
                        prefrences.SaveServiceStatus(b);
                        stopService(intent);
                    }


                }
            }
        });

        // The toggle links the toolbar's hamburger icon to the drawer; syncState sets the icon to
        // the drawer's current state.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Back first closes an open drawer. Otherwise a loaded interstitial is shown instead of
     * leaving, so the activity finishes only on a back press when no ad is ready.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else {


            if (ad.isLoaded()){
                ad.show();

            }else {
                super.onBackPressed();

            }

        }
    }



    /**
     * Share sends a plain-text store link built from this app's package name. More apps opens the
     * developer's store page and falls back to this app's page if no activity handles the first.
     * Downloaded media opens downloadedVideos. The drawer is always closed, and true marks the
     * item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_share) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, "Hey ! check out this awesome Musical.ly Video Downloader app at: https://play.google.com/store/apps/details?id=" + getPackageName());
            share.setType("text/plain");
            startActivity(share);

        } else if (id == R.id.nav_moreapps) {
            String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }else if (id == R.id.downloadedMedia){
            Intent intent = new Intent(this, downloadedVideos.class);
            startActivity(intent);
        }else if (id == R.id.nav_information){
            Intent intent = new Intent(this, information.class);
            startActivity(intent);
        }else if (id == R.id.nav_howToUse){
            Intent intent = new Intent(this, HowToUse.class);
            startActivity(intent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Works like validatePermissions but keeps no first-request flag: whenever no rationale is
     * needed it requests write-storage permission directly with code 123.
     */
    private void validPermits(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Permission Needed");
                    builder.setMessage("Permission needed for downloading Musically Videos into your device storage.");
                    builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);

                        }
                    });
                    builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                }
            }
        }
    }

    /**
     * Click handler with the View-argument signature used by layout onClick bindings. Empty input
     * sets an error and focuses the field, and unrecognized text shows a toast. Missing permission
     * triggers a request and nothing is fetched, so the user must tap again after granting.
     * Otherwise the raw text is pushed to Firebase under Copied/<push key>/FromInput, a cancelable
     * progress dialog is shown, the text is parsed and FetchTask is started.
     */
    public void fetch(View view) {
        if (editText.getText().toString().length() > 0){
            if (checkMusicallyLink(editText.getText().toString())){
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

                    validPermits();
                }else {
                    FirebaseDatabase.getInstance().getReference().child("Copied").push().child("FromInput").setValue(editText.getText().toString());

                    Log.i("COPIED",editText.getText().toString());
                    View viewProg = LayoutInflater.from(this).inflate(R.layout.progressdialog,null);
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setView(viewProg);
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                    // Parsing runs on the UI thread after the dialog is already showing; only the
                    // network fetch runs in the background.
                    musicallyModel model = getMusicallyInfo(editText.getText().toString());


                    FetchTask fetchTask = new FetchTask(this, alertDialog, editText);
                    fetchTask.execute(model);
                }
            }else {
                Toast.makeText(context,"Invalid URL", Toast.LENGTH_SHORT).show();
            }
        }else {
            editText.setError("are you kidding me ?");
            editText.requestFocus();
        }
    }
}
