/*
 * Drives the download path end to end under Robolectric. Share text reaches the parser in three
 * ways: typed into MainActivity's field, copied to the clipboard while MyService runs, or sent to
 * Main2Activity. The parser turns it into a musicallyModel, its post page is fetched from a local
 * PostServer, and the request SoupHelper enqueues is read back from the shadow DownloadManager.
 * Each test gets a fresh PostServer from startServer and loses it in stopServer, so pages
 * registered in one test are never served in another. SoupHelper's work finishes after execute
 * returns, so every check on a download or toast first waits in idleUntil.
 */
package com.dradenex.videodownloaderformusically;

import static com.dradenex.videodownloaderformusically.PostServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dradenex.videodownloaderformusically.services.MyService;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * The one runtime permission the download paths check; tests grant it on the shadow
     * application to get past the check, or leave it out to see it requested instead.
     */
    private static final String STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's DownloadManager, where every enqueued request is recorded;
     * Robolectric gives each test a new application, so the request count starts at zero in every
     * test.
     */
    private final ShadowDownloadManager downloads =
            shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    /**
     * Recreated before each test on an OS-chosen port, so URLs must always come from its post,
     * page or shortPage methods.
     */
    private PostServer server;

    @Before
    public void startServer() throws Exception {
        server = new PostServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Asserts that exactly one download was enqueued, that it is an mp4 and that it is bound for
     * the app's download folder, then returns its shadow so the caller can check the URI; once a
     * second request exists this fails, which is why later checks use getRequest(1) directly.
     */
    private ShadowDownloadManager.ShadowRequest onlyRequest() {
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("video/mp4", shadowOf(request).getMimeType());
        assertTrue(shadowOf(request).getDestination().getPath().contains("/Musical.ly Downloads/"));
        return shadowOf(request);
    }

    /** The values stored under Copied/<key>/ by the app. */
    @SuppressWarnings("unchecked")
    private static boolean firebaseHas(String field, String text) {
        // Reads the whole Copied node at once; null means nothing was written yet, and each child
        // is cast to a map from field name to value.
        Object copied = FirebaseDatabase.getInstance().getReference().child("Copied").getValue();
        if (copied != null) {
            for (Object record : ((Map<String, Object>) copied).values()) {
                // Calling equals on the searched text keeps records that lack the field, whose get
                // gives null, from matching.
                if (text.equals(((Map<String, Object>) record).get(field))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void pastedTextIsScrapedAndEnqueued() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // The colon shape with a trailing &-parameter: the parser is expected to cut the link at
        // the first &, so SoupHelper fetches the server URL alone.
        String text = "Check out this musical.ly made by @abc:"
                + server.post("/p1", "//api.example.test/play/?video_id=1&secure=1&line=0") + "&lang=en";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.downloadEdit);
        edit.setText(text);
        ViewGroup form = (ViewGroup) edit.getParent();
        // The download button is found as the view right after the field in the same parent, so
        // reordering that layout breaks this lookup.
        form.getChildAt(form.indexOfChild(edit) + 1).performClick();

        // The progress dialog and the database record must both exist before the looper is idled,
        // so both happen on the click itself.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(firebaseHas("FromInput", text));
        idleUntil(() -> downloads.getRequestCount() > 0);
        assertEquals("https://api.example.test/play/?video_id=1&secure=1", onlyRequest().getUri().toString());
        // After the enqueue the field is cleared and the dialog dismissed.
        assertEquals("", edit.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // No "&" after the colon, and an api link without "secure=1": a failure, not a crash.
        edit.setText("Check out this musical.ly made by @abc:" + server.post("/p2", "//api.example.test/play/?video_id=2"));
        form.getChildAt(form.indexOfChild(edit) + 1).performClick();
        // One toast marks the failure, and the request count stays at 1 because this second paste
        // enqueued nothing.
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void fetchAnswersEmptyOtherAndUnpermittedText() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.downloadEdit);
        // Three branches in order: empty text sets an error on the field, text matching no share
        // shape shows a toast, and a known shape without the storage grant asks for it and stops.
        activity.fetch(edit);
        assertEquals("are you kidding me ?", edit.getError().toString());

        edit.setText("hello");
        activity.fetch(edit);
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());

        // This text has a known shape, but this test never granted the permission, so no dialog
        // opens and nothing is enqueued.
        edit.setText("OMG! Check out @abc's video! " + server.post("/p1", "//m.example.test/v.mp4") + "?v16");
        activity.fetch(edit);
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, downloads.getRequestCount());
    }

    @Test
    public void switchRunsTheServiceThatDownloadsCopiedText() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwitchCompat trigger = activity.findViewById(R.id.trigger);
        // With the grant in place the click starts MyService; Robolectric only records the start,
        // so the service is built from that same intent.
        trigger.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // create runs onCreate, which saves the running flag and registers the clipboard listener,
        // so the clipboard must be set only after this.
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        assertTrue(new Prefrences(app).getServiceSavedState());

        String text = "Check out this musical.ly made by @abc:" + server.post("/p2", "//m.example.test/v2.mp4") + "&x";
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("shared", text));
        idleUntil(() -> downloads.getRequestCount() > 0);
        assertEquals("https://m.example.test/v2.mp4", onlyRequest().getUri().toString());

        // A second MainActivity reads the saved flag, so its switch starts checked without any
        // click.
        SwitchCompat restored = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.trigger);
        assertTrue(restored.isChecked());

        // Clicking the first switch again stops the service and saves false.
        trigger.performClick();
        assertFalse(new Prefrences(app).getServiceSavedState());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void switchWithoutPermissionTurnsBackOff() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwitchCompat trigger = activity.findViewById(R.id.trigger);
        // Without the grant the click is undone: the switch ends unchecked, no service is started,
        // and the permission is requested.
        trigger.performClick();
        assertFalse(trigger.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    private Main2Activity share(String text) {
        // Builds Main2Activity as the target of a plain-text send, the way a share sheet launches
        // it.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
    }

    @Test
    public void sharedTextShowsThumbnailAndDownloads() throws Exception {
        // Picasso gets its context from this provider, so it must be registered by hand before
        // Main2Activity loads the thumbnail; the authority is the package name plus Picasso's
        // suffix.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // The "/v16/" path and the "#musically" tag select the v16 shape, whose link is the whole
        // URL.
        String text = "OMG! Check out @abc's video! #musically " + server.post("/v16/p3", "//m.example.test/v3.mp4");
        Main2Activity activity = share(text);
        assertTrue(firebaseHas("FromSend", text));
        View icon = activity.findViewById(R.id.icon);
        // The icon turning visible marks the end of the scrape; by then the ppgg progress view is
        // gone, and a request for /thumb.png shows the og:image load started.
        idleUntil(() -> icon.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.ppgg).getVisibility());
        idleUntil(() -> server.requested.contains("/thumb.png"));

        // The grant comes only now: the scrape and the thumbnail ran without it, and the download
        // click is what needs it.
        shadowOf(app).grantPermissions(STORAGE);
        activity.findViewById(R.id.downloadBtn).performClick();
        assertEquals("https://m.example.test/v3.mp4", onlyRequest().getUri().toString());
        // A download click that enqueues finishes the share screen.
        assertTrue(activity.isFinishing());

        // No "&" in the text and no og tags on the page: no thumbnail, but the video downloads.
        Main2Activity bare = share("Check out this musical.ly made by @abc:" + server.page("/p4", "//m.example.test/v4.mp4", ""));
        View bareIcon = bare.findViewById(R.id.icon);
        idleUntil(() -> bareIcon.getVisibility() == View.VISIBLE);
        bare.findViewById(R.id.downloadBtn).performClick();
        // The first share's request is still recorded, so this one is at index 1.
        assertEquals("https://m.example.test/v4.mp4", shadowOf(downloads.getRequest(1)).getUri().toString());
    }

    @Test
    public void shareTargetRefusesOtherTextWaitsAndCancels() throws Exception {
        // Text matching no shape is refused with a toast and the screen closes at once.
        Main2Activity refused = share("hello");
        assertEquals("Not a Musical.ly URL...", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        // A page too short for the scraper also closes the screen, but only after the background
        // work, hence the wait.
        Main2Activity failed = share("OMG! Check out @abc's video! #musically " + server.shortPage("/v16/short"));
        idleUntil(failed::isFinishing);

        // Built with no intent extras, so no link was scraped: Download only asks the user to wait
        // and leaves the screen open, while Cancel closes it.
        Main2Activity waiting = Robolectric.buildActivity(Main2Activity.class).setup().get();
        waiting.findViewById(R.id.downloadBtn).performClick();
        assertEquals("please wait...", ShadowToast.getTextOfLatestToast());
        assertFalse(waiting.isFinishing());
        waiting.findViewById(R.id.cancelBtn).performClick();
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void shareTextShapesGiveTitleAndLink() {
        // v16 shape: the title is the name between @ and the apostrophe, and the link is the URL
        // unchanged.
        musicallyModel v16 = MainActivity.getMusicallyInfo("OMG! Check out @abc's video! #musically http://vm.example.test/v16/1");
        assertEquals("abc", v16.getTitle());
        assertEquals("http://vm.example.test/v16/1", v16.getLink());

        // html shape: the query after .html is dropped, so "…/v/1.html?lang=en" gives
        // "…/v/1.html".
        musicallyModel html = MainActivity.getMusicallyInfo("OMG! Check out @abc's video! https://www.example.test/v/1.html?lang=en");
        assertEquals("https://www.example.test/v/1.html", html.getLink());

        // The "with the" shape gives the title "abc " with its trailing space and cuts the link at
        // &.
        musicallyModel with = MainActivity.getMusicallyInfo(
                "Check out this musical.ly made by @abc with the musical.ly https://www.example.test/v/2&lang=en");
        assertEquals("abc ", with.getTitle());
        assertEquals("https://www.example.test/v/2", with.getLink());
        // An & inside the name, before the link, must not shorten the link; the whole URL comes
        // back.
        assertEquals("https://www.example.test/v/4", MainActivity.getMusicallyInfo(
                "Check out this musical.ly made by @Tom & Jerry with the musical.ly https://www.example.test/v/4").getLink());

        musicallyModel colon = MainActivity.getMusicallyInfo("Check out this musical.ly made by @abc:https://www.example.test/v/3&lang=en");
        assertEquals("abc", colon.getTitle());
        assertEquals("https://www.example.test/v/3", colon.getLink());

        // A URL without any of the share phrases is rejected by checkMusicallyLink.
        assertFalse(MainActivity.checkMusicallyLink("Look at https://www.example.test/v/3"));
    }

    @Test
    public void scrapeKeepsMobileLinksCutsApiLinksAndSkipsShortPages() throws Exception {
        // SoupHelper is driven directly here: each failure shows one toast, so the toast count
        // tracks failures and the request count tracks downloads.
        new SoupHelper(app).execute(new musicallyModel("abc", server.shortPage("/short")));
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(0, downloads.getRequestCount());

        // A "//m." link is kept whole with https prefixed.
        new SoupHelper(app).execute(new musicallyModel("abc", server.post("/m", "//m.example.test/v.mp4")));
        idleUntil(() -> downloads.getRequestCount() == 1);
        assertEquals("https://m.example.test/v.mp4", shadowOf(downloads.getRequest(0)).getUri().toString());

        // An api link is cut right after secure=1, dropping "&line=0".
        new SoupHelper(app).execute(new musicallyModel("abc", server.post("/api", "//api.example.test/p?id=2&secure=1&line=0")));
        idleUntil(() -> downloads.getRequestCount() == 2);
        assertEquals("https://api.example.test/p?id=2&secure=1", shadowOf(downloads.getRequest(1)).getUri().toString());

        // An api link without secure=1 is a failure: a second toast and no third request.
        new SoupHelper(app).execute(new musicallyModel("abc", server.post("/api3", "//api.example.test/p?id=3")));
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(2, downloads.getRequestCount());
    }
}
