/*
 * Exercises MainActivity's screen apart from downloading: three mail forms in the options menu,
 * the drawer's share, store and help items, the rating prompt and the back key. Every test gets a
 * freshly set-up activity from the field initializer and reads results from Robolectric's records
 * of started activities, dialogs and toasts. AppRate keeps a static singleton across tests, so it
 * is cleared after every test and again at the start of the rate test.
 */
package com.dradenex.videodownloaderformusically;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradenex.videodownloaderformusically.help.HowToUse;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts with its own activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void startsWithTheViewsItLooksUp() {
        for (int id : new int[] {R.id.drawer_layout, R.id.toolbar, R.id.downloadEdit, R.id.trigger, R.id.adView, R.id.nav_view}) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals("Musical.ly Dwonloader", activity.getSupportActionBar().getTitle());
    }

    private Dialog openMenu(int id) {
        // Each of these menu items opens a dialog, so the latest dialog is the form just opened.
        shadowOf(activity).clickMenuItem(id);
        return ShadowDialog.getLatestDialog();
    }

    private Intent sentMail() {
        // Mail goes through a chooser titled "Send Mail..."; the mail intent itself is its
        // EXTRA_INTENT, typed message/rfc822.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send Mail...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        return mail;
    }

    @Test
    public void notWorkingFormNeedsMessageAndLinkThenMails() {
        Dialog dialog = openMenu(R.id.appNotWorking);
        assertEquals("App Not Working ?", ((TextView) dialog.findViewById(R.id.titleTxt)).getText().toString());
        ((EditText) dialog.findViewById(R.id.message)).setText("It stopped");
        // With a message but no link the form refuses with a toast and starts nothing, so both
        // fields are needed.
        dialog.findViewById(R.id.sendBtnDilog).performClick();
        assertEquals("One or more fileds are required", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.postLink)).setText("https://www.example.test/v/1");
        dialog.findViewById(R.id.sendBtnDilog).performClick();
        Intent mail = sentMail();
        assertEquals("Musically Not Working !", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the message, a blank line, then "PostLink : " and the link.
        assertEquals("It stopped\n\nPostLink : https://www.example.test/v/1", mail.getStringExtra(Intent.EXTRA_TEXT));

        dialog.findViewById(R.id.closeBtn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void feedbackAndImproveFormsNeedAMessage() {
        Dialog feedback = openMenu(R.id.sendFeedback);
        assertEquals("Write Feedback", ((TextView) feedback.findViewById(R.id.titleTxt)).getText().toString());
        // The feedback form hides the name and link fields, so the message alone is checked, with
        // "Required." as its error.
        assertEquals(View.GONE, feedback.findViewById(R.id.name).getVisibility());
        assertEquals(View.GONE, feedback.findViewById(R.id.postLink).getVisibility());
        feedback.findViewById(R.id.sendBtnDilog).performClick();
        assertEquals("Required.", ((EditText) feedback.findViewById(R.id.message)).getError().toString());
        ((EditText) feedback.findViewById(R.id.message)).setText("Nice");
        feedback.findViewById(R.id.sendBtnDilog).performClick();
        assertEquals("Musically Downloader Feedback", sentMail().getStringExtra(Intent.EXTRA_SUBJECT));

        Dialog improve = openMenu(R.id.improve);
        assertEquals("How App Can Improve ?", ((TextView) improve.findViewById(R.id.titleTxt)).getText().toString());
        // The improve form shows the name field, and its body appends "Name : " and the name after
        // a blank line.
        assertEquals(View.VISIBLE, improve.findViewById(R.id.name).getVisibility());
        assertEquals(View.GONE, improve.findViewById(R.id.postLink).getVisibility());
        improve.findViewById(R.id.sendBtnDilog).performClick();
        assertEquals("Required.", ((EditText) improve.findViewById(R.id.message)).getError().toString());
        ((EditText) improve.findViewById(R.id.message)).setText("Add dark mode");
        ((EditText) improve.findViewById(R.id.name)).setText("Ann");
        improve.findViewById(R.id.sendBtnDilog).performClick();
        assertEquals("Add dark mode\n\nName : Ann", sentMail().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Lets the drawer's closing slide run to its end, as frames would on a device. */
    private static DrawerLayout settled(DrawerLayout drawer) {
        // idleFor moves the fake clock a second past the slide's start, computeScroll steps the
        // drawer to its end, and the last idle runs whatever that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return drawer;
    }

    private Intent drawerItem(int id) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the item click starts from a fully open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Every item must leave the drawer closed once it has settled.
        assertFalse(settled(drawer).isDrawerOpen(GravityCompat.START));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerSharesAndOpensTheStore() {
        Intent share = drawerItem(R.id.nav_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the store page of this app's own package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + activity.getPackageName()));

        Intent store = drawerItem(R.id.nav_moreapps);
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", store.getDataString());
    }

    @Test
    public void moreAppsFallsBackToTheAppsOwnPage() {
        String own = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the app's own details page gets a handler, and checkActivities makes starting an
        // intent with no handler fail, so the developer page is refused and the item falls back to
        // the own page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(own)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(own, drawerItem(R.id.nav_moreapps).getDataString());
    }

    @Test
    public void drawerOpensBothHelpScreens() {
        Intent info = drawerItem(R.id.nav_information);
        // information has three slides; the first has the title "Start Downloader" and a solid
        // background colour.
        information slides = Robolectric.buildActivity(information.class, info).setup().get();
        ViewPager pager = slides.findViewById(R.id.mViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        View first = pager.getChildAt(0);
        assertEquals("Start Downloader", ((TextView) first.findViewById(R.id.titleTxt)).getText().toString());
        assertEquals(0xFFFFEC42, ((ColorDrawable) first.getBackground()).getColor());
        pager.setCurrentItem(2, false);
        // After a jump to the last slide two pages stay attached, since ViewPager keeps one page
        // on each side of the current one by default.
        assertEquals(2, pager.getChildCount());

        Intent help = drawerItem(R.id.nav_howToUse);
        assertEquals(HowToUse.class.getName(), help.getComponent().getClassName());
        HowToUse howTo = Robolectric.buildActivity(HowToUse.class, help).setup().get();
        // HowToUse has two pages and one dot tab per page.
        assertEquals(2, ((ViewPager) howTo.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(2, ((TabLayout) howTo.findViewById(R.id.tabDots)).getTabCount());
    }

    /** Each test has a new Application, while the library keeps the context it met first. */
    private static void forgetAppRateContext() throws Exception {
        // Clears AppRate's static singleton by reflection, so the next MainActivity sets the
        // library up with the current application.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    @After
    public void forgetRateConditions() throws Exception {
        forgetAppRateContext();
    }

    @Test
    public void ratePromptWaitsForItsConditions() throws Exception {
        // Cleared at the start as well, so this test's first launch sets the library up with this
        // test's application.
        forgetAppRateContext();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Backdates the install date in the library's preference file by 3 * 24 * 3600 * 1000 =
        // 259,200,000 ms, three days; the next launch still shows no prompt and the one after
        // does.
        RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L)
                .commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Robolectric.buildActivity(MainActivity.class).setup();
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Enjoying Musically Downloader ?", shadowOf(prompt).getTitle().toString());
        assertTrue(((TextView) shadowOf(prompt).getView()).getText().toString().contains("rate"));
    }

    @Test
    public void backClosesTheDrawerThenLeavesWithNoAdShown() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and resuming must show no dialog at all.
        MainActivity main = controller.pause().resume().get();
        assertNull(ShadowDialog.getLatestDialog());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first back closes the open drawer and keeps the activity; only the second back
        // finishes it.
        main.onBackPressed();
        assertFalse(settled(drawer).isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
