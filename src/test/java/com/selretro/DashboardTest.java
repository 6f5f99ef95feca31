/*
 * Exercises the signed-in dashboard: its tabs, drawer header and version line, and the drawer
 * items that change tab or open screens. It also covers the update check, automatic sync when
 * stored data is old, the about and share items, and both ways back to the splash screen.
 * forceUpdate is read by edit, which alters the version block of the server data, so a test sets
 * it before calling restartServer. dialog polls until an AlertDialog is showing and then returns
 * it.
 */
package com.selretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.selretro.core.SqLite;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DashboardTest extends AppTest {
    /**
     * Toast text shown while a sync is still running.
     */
    private static final String BUSY = "Please wait synchronize is running.";
    /**
     * A negative value leaves the server data unchanged. 0 offers a newer optional update and 1 a
     * forced one.
     */
    private int forceUpdate = -1;

    @Override
    protected void edit(JSONObject data) throws Exception {
        // Raises the served version to minor 22, above the 1.21 the dashboard shows, so the app
        // finds a newer release. force_update carries the chosen mode.
        if (forceUpdate >= 0)
            data.getJSONObject("version").put("minor", 22).put("name", "Version 1.22").put("force_update", forceUpdate);
    }

    /**
     * Triggers a drawer menu item through the menu itself, without opening the drawer.
     */
    private static void drawer(DashboardActivity dashboard, int item) {
        NavigationView navigationView = dashboard.findViewById(R.id.navigationView);
        navigationView.getMenu().performIdentifierAction(item, 0);
    }

    private AlertDialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void dashboardShowsTabsDrawerHeaderAndUpdateTimes() {
        DashboardActivity dashboard = signIn("9000000001", DashboardActivity.class);
        TabLayout tabs = dashboard.findViewById(R.id.tabLayout);
        assertEquals("Department", tabs.getTabAt(0).getText());
        assertEquals("Favorite", tabs.getTabAt(1).getText());
        assertEquals("Last dial", tabs.getTabAt(2).getText());
        View header = ((NavigationView) dashboard.findViewById(R.id.navigationView)).getHeaderView(0);
        assertEquals("Asha Rao", text(header, R.id.textViewName));
        assertEquals("9000000001", text(header, R.id.textViewCUG));
        assertTrue(text(dashboard, R.id.textViewLastUpdateTime).startsWith("Last Updated : "));
        assertFalse(text(dashboard, R.id.textViewLastUpdateTime).contains("N/A"));
        assertEquals("Version : 1.21", text(dashboard, R.id.textViewVersion));
        // Resend dial selects tab 2, Last dial. Profile starts a screen with the boolean extra my
        // set to true. Calendar opens CalenderActivity.
        drawer(dashboard, R.id.itemResendDial);
        assertEquals(2, tabs.getSelectedTabPosition());
        drawer(dashboard, R.id.itemProfile);
        assertTrue(shadowOf(dashboard).getNextStartedActivity().getBooleanExtra("my", false));
        drawer(dashboard, R.id.itemCalender);
        next(dashboard, CalenderActivity.class);
    }

    @Test
    public void automaticSyncLocksTheScreenAndKeepsLikesAndDials() {
        DashboardActivity dashboard = signIn("9000000001", DashboardActivity.class);
        // Likes and a dial are recorded first, so the test can check that the sync keeps them.
        likeAndCall(dashboard);

        SqLite sqLite = new SqLite(dashboard);
        // Backdating the stored update time by five hours makes a newly started dashboard sync on
        // its own. Removing category 3 shows whether the sync restores it: 2 tiles before, 3
        // after.
        long fiveHoursAgo = System.currentTimeMillis() - Duration.ofHours(5).toMillis();
        sqLite.getWritableDatabase().execSQL("UPDATE login SET updated = ?", new Object[]{fiveHoursAgo});
        sqLite.getWritableDatabase().execSQL("DELETE FROM category WHERE category_id = ?", new Object[]{3});
        // Every check in this block runs while the server object's lock is held, and each expects
        // the sync to be unfinished. Back only shows the busy toast, search and the sync item
        // start nothing, and the dashboard does not finish.
        synchronized (server) {
            dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            assertEquals(2, ((GridView) dashboard.findViewById(R.id.gridView)).getCount());
            dashboard.onBackPressed();
            assertEquals(BUSY, ShadowToast.getTextOfLatestToast());
            shadowOf(dashboard).clickMenuItem(R.id.itemSearch);
            drawer(dashboard, R.id.itemSync);
            assertNull(shadowOf(dashboard).getNextStartedActivity());
            assertFalse(dashboard.isFinishing());
        }
        // Once the lock is released, the test waits for the stored time to pass the backdated
        // value. It then idles the main looper so the screen shows the result.
        waitFor(() -> sqLite.getLogin().getUpdated() > fiveHoursAgo);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(dashboard, R.id.textViewLastUpdateTime).startsWith("Last Updated"));
        assertLikeAndCallKept(sqLite);
        assertEquals(3, ((GridView) dashboard.findViewById(R.id.gridView)).getCount());
        shadowOf(dashboard).clickMenuItem(R.id.itemSearch);
        next(dashboard, SearchActivity.class);
    }

    @Test
    public void newerVersionShowsAnUpdateDialogThatCanWait() throws Exception {
        // A value of 0 makes the update optional. The server is restarted afterwards so the edited
        // version is what the app receives.
        forceUpdate = 0;
        restartServer();
        DashboardActivity dashboard = signIn("9000000001", DashboardActivity.class);
        AlertDialog dialog = dialog();
        assertEquals("The latest version of the app.", text(dialog.getWindow().getDecorView(), android.R.id.message));
        // An optional update offers the negative button and can be cancelled. Accepting it opens a
        // chooser with a view intent for the app page and finishes the dashboard.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.example.com/app", view.getDataString());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        forceUpdate = 1;
        restartServer();
        signIn("9000000001", DashboardActivity.class);
        AlertDialog dialog = dialog();
        // A forced update cannot be cancelled and hides the negative button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void updateFromTheDrawerSaysWhenTheAppIsCurrent() {
        DashboardActivity dashboard = signIn("9000000001", DashboardActivity.class);
        // With the version data unedited, the app is already current.
        drawer(dashboard, R.id.itemUpdate);
        waitForToast("You are using the latest version");
    }

    @Test
    public void aboutCallsMailsAndLinks() {
        DashboardActivity dashboard = signIn("9000000001", DashboardActivity.class);
        drawer(dashboard, R.id.itemAboutUs);
        AboutActivity about = next(dashboard, AboutActivity.class);
        // Granting CALL_PHONE first lets the second contact number be dialed directly. The e-mail
        // goes through a chooser, and the web text holds a link span whose URL is the web string
        // resource.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(about, R.id.linearLayoutCall2);
        assertEquals("tel:" + about.getString(R.string.company_contact2), shadowOf(about).getNextStartedActivity().getDataString());
        click(about, R.id.linearLayoutEmail);
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(about.getString(R.string.contact_infledge_com), mail.getData().getSchemeSpecificPart());
        Spanned web = (Spanned) ((TextView) about.findViewById(R.id.textViewWeb)).getText();
        assertEquals(about.getString(R.string.www_infledge_com), web.getSpans(0, web.length(), URLSpan.class)[0].getURL());
    }

    @Test
    public void shareSendsTheAppLink() {
        DashboardActivity dashboard = signIn("9000000001", DashboardActivity.class);
        drawer(dashboard, R.id.itemShare);
        Intent send = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text contains a details?id= link with the app's package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.selretro"));
    }

    @Test
    public void logoutAfterConfirmingClearsDataAndStartsOver() {
        DashboardActivity dashboard = signIn("9000000001", DashboardActivity.class);
        drawer(dashboard, R.id.itemLogout);
        // Confirming logout clears the login and every stored user and restarts at the splash
        // screen. With no login stored, the splash screen then moves on to the login screen.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SplashActivity splash = next(dashboard, SplashActivity.class);
        assertNull(new SqLite(dashboard).getLogin());
        assertEquals(0, new SqLite(dashboard).getUser(null, false, false).size());
        next(splash, LoginActivity.class);
    }

    @Test
    public void expiredSessionClearsDataAndStartsOver() throws Exception {
        DashboardActivity dashboard = signIn("9000000001", DashboardActivity.class);
        // The test expects a restarted server to refuse the session key issued at sign-in. The
        // update check then clears the login and returns to the splash screen.
        restartServer();
        drawer(dashboard, R.id.itemUpdate);
        next(dashboard, SplashActivity.class);
        assertNull(new SqLite(dashboard).getLogin());
    }
}
