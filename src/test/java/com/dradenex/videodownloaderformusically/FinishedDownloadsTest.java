/*
 * Covers what happens after a download: the completion receiver, the grid of saved videos, the
 * player and the Database helper. download writes a real file where the request would have saved
 * it, sets the shadow request's status, and then broadcasts ACTION_DOWNLOAD_COMPLETE with the id,
 * so the receiver sees the state a device would give. The grid test starts downloadedVideos from
 * the intent MainActivity's drawer produces, and the player and Database tests run on their own.
 */
package com.dradenex.videodownloaderformusically;

import static com.dradenex.videodownloaderformusically.PostServer.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class FinishedDownloadsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder the receiver moves finished videos into and the grid lists; it is separate from the
     * Downloads folder DownloadManager writes to.
     */
    private final File videos = new File(Environment.getExternalStorageDirectory(), "Musical.ly (Videos) Downloads");

    /** A file in the download folder and the finished download that names it. */
    private File download(String title, int status) throws Exception {
        // Same folder name that onlyRequest checks in the download tests; the request's title is
        // this file name.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Musical.ly Downloads/" + title);
        file.getParentFile().mkdirs();
        // The file holds its own title as content, so a moved file can be told apart from a new
        // empty one.
        Files.write(file.toPath(), title.getBytes(StandardCharsets.UTF_8));
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://m.example.test/v.mp4")).setTitle(title);
        long id = manager.enqueue(request);
        // The status is set after enqueue and before the broadcast, so the receiver's query for
        // this id reads it.
        shadowOf(request).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return file;
    }

    @Test
    public void receiverMovesOnlySuccessfulDownloads() throws Exception {
        File failed = download("1.mp4", DownloadManager.STATUS_FAILED);
        File done = download("2.mp4", DownloadManager.STATUS_SUCCESSFUL);
        // The successful file leaving the Downloads folder shows the receiver has handled it.
        idleUntil(() -> !done.exists());
        File moved = new File(videos, "2.mp4");
        assertArrayEquals("2.mp4".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(moved.toPath()));
        // The receiver must also announce the moved file's URI through a media-scanner broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                        && Uri.fromFile(moved).equals(intent.getData())));
        // The failed download stays where it was and is never copied.
        assertTrue(failed.exists());
        assertFalse(new File(videos, "1.mp4").exists());
    }

    @Test
    public void gridListsTheVideosAndOpensThePlayer() throws Exception {
        videos.mkdirs();
        long jan5 = 1546689600000L; // 2019-01-05 12:00 UTC
        for (String name : new String[] {"my-first-video.mp4", "second.mp4"}) {
            File file = new File(videos, name);
            Files.write(file.toPath(), new byte[] {1});
            file.setLastModified(jan5);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.downloadedMedia, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(downloadedVideos.class.getName(), opened.getComponent().getClassName());
        downloadedVideos activity = Robolectric.buildActivity(downloadedVideos.class, opened).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        // Loading finishes after setup; the adapter appears once it is done, by which time the pb
        // spinner is hidden.
        idleUntil(() -> grid.getAdapter() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());

        // Row order is not checked, so titles are gathered into a set.
        Set<String> titles = new HashSet<>();
        View first = null;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals("Jan 5, 2019", ((TextView) row.findViewById(R.id.dated)).getText().toString());
            first = i == 0 ? row : first;
        }
        // Titles drop the dashes, so "my-first-video.mp4" shows as "myfirstvideo.mp4".
        assertEquals(new HashSet<>(Arrays.asList("myfirstvideo.mp4", "second.mp4")), titles);

        // A row click starts the player with a ListData whose uri is an absolute path in the
        // videos folder and whose name is that file's real name.
        grid.performItemClick(first, 0, 0);
        ListData data = (ListData) shadowOf(activity).getNextStartedActivity().getSerializableExtra("listData");
        File tapped = new File(data.getUri());
        assertEquals(videos, tapped.getParentFile());
        assertEquals(tapped.getName(), data.getName());
        assertEquals("Jan 5, 2019", data.getDate());
    }

    @Test
    public void gridWithoutFolderShowsTheEmptyState() {
        // Built with no intent and no videos folder created, so the ok empty-state view shows and
        // the grid is hidden.
        downloadedVideos activity = Robolectric.buildActivity(downloadedVideos.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ok).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gridView).getVisibility());
    }

    @Test
    public void playerPlaysTheHandedVideo() {
        // The file need not exist: only the path given to VideoView is checked, and the START
        // state shows start was called.
        String path = new File(videos, "second.mp4").getAbsolutePath();
        Intent intent = new Intent(app, player.class).putExtra("listData", new ListData("second.mp4", "Jan 5, 2019", path));
        player activity = Robolectric.buildActivity(player.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals(path, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void databaseStoresListsAndDeletesByUri() {
        // Rows come back in insert order. The delete argument's empty date does not stop it
        // matching the stored row by uri, and an unknown uri returns false and leaves the rest in
        // place.
        Database database = new Database(app);
        database.INSERT(new downloadedModel("a.mp4", "Jan 5, 2019", "/videos/a.mp4"));
        database.INSERT(new downloadedModel("b.mp4", "Jan 6, 2019", "/videos/b.mp4"));
        assertEquals(2, database.GETITEMS().size());
        assertEquals("Jan 6, 2019", database.GETITEMS().get(1).getDate());

        assertTrue(database.DELETEITEM(new downloadedModel("a.mp4", "", "/videos/a.mp4")));
        assertFalse(database.DELETEITEM(new downloadedModel("x.mp4", "", "/videos/unknown.mp4")));
        assertEquals("b.mp4", database.GETITEMS().get(0).getName());
        assertEquals(1, database.GETITEMS().size());
    }
}
