/*
 * Covers OTP delivery by SMS, the app's SMS hash and the synchronize screen. SMS tests feed the
 * message the server recorded for a number into the app and check that it takes effect only during
 * the OTP step. Sync tests check what a first sync stores, that a later sync keeps local likes and
 * dials, and that a failed sync still moves on to the dashboard.
 */
package com.selretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.selretro.core.SqLite;
import com.selretro.core.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SmsAndSyncTest extends AppTest {

    @Test
    public void otpSmsFillsThePinPadAndSignsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        requestOtp(login, "9000000001");
        waitFor(() -> login.findViewById(R.id.keyBoard).isShown());
        // The SMS the server recorded for the number completes sign-in, which moves on to the
        // synchronize screen.
        receiveSms(server.lastSms("9000000001"));
        next(login, SynchronizeActivity.class);
    }

    @Test
    public void smsBeforeTheOtpStepIsDroppedAndListeningStops() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // A message that arrives before the OTP step is dropped. As the null next activity shows,
        // the valid code sent afterwards starts nothing either.
        receiveSms("<#> 1234 is your OTP");
        requestOtp(login, "9000000001");
        waitFor(() -> login.findViewById(R.id.keyBoard).isShown());
        receiveSms(server.lastSms("9000000001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        controller.destroy();
    }

    @Test
    public void resendWaitsForTheCountdownThenSendsANewOtp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        requestOtp(login, "9000000001");
        waitFor(() -> login.findViewById(R.id.keyBoard).isShown());
        String first = server.lastSms("9000000001");
        // After 10 seconds the resend link refuses with 20 seconds left, so the countdown is 30
        // seconds. 21 more seconds let a new OTP be sent and typed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        click(login, R.id.textViewRequest);
        assertEquals("Please wait 20", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        click(login, R.id.textViewRequest);
        waitFor(() -> server.lastSms("9000000001") != first);
        typePin(login, otpSentTo("9000000001"));
        next(login, SynchronizeActivity.class);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void smsHashComesFromThePackageAndItsCertificate() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("", Util.getHash(app));
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Two different signatures must give different hashes, each 11 characters from the Base64
        // alphabet.
        info.signatures = new Signature[]{new Signature("3082010a0282010100c1")};
        String hash = Util.getHash(app);
        assertTrue(hash, hash.matches("[A-Za-z0-9+/]{11}"));
        info.signatures = new Signature[]{new Signature("3082010a0282010100c2")};
        assertNotEquals(hash, Util.getHash(app));
    }

    @Test
    public void firstSyncStoresTheDirectoryAndOpensTheProfileFormForANewUser() {
        SynchronizeActivity synchronize = next(enterOtp("9000000009"), SynchronizeActivity.class);
        // Back is refused with a toast while the first sync runs.
        synchronize.onBackPressed();
        assertEquals("Waiting for synchronize", ShadowToast.getTextOfLatestToast());
        next(synchronize, UpdateProfileActivity.class);
        // When the sync completes, the screen shows 100%. The directory holds 10 users, 3
        // categories and the calendar entries, the update time is set, and the new user is sent to
        // the profile form.
        assertEquals("100%", ((TextView) synchronize.findViewById(R.id.textViewPercentage)).getText().toString());
        SqLite sqLite = new SqLite(synchronize);
        assertEquals(10, sqLite.getUser(null, false, false).size());
        assertEquals(3, sqLite.getCategory(false).size());
        assertEquals(5, sqLite.getCalender("2026-01", true).size());
        assertTrue(sqLite.getLogin().getUpdated() > 0);
    }

    @Test
    public void laterSyncKeepsLikesAndDials() {
        DashboardActivity dashboard = signIn("9000000001", DashboardActivity.class);
        likeAndCall(dashboard);

        // A sync started from the menu must keep the likes and the dial recorded earlier.
        shadowOf(dashboard).clickMenuItem(R.id.itemSync);
        SynchronizeActivity synchronize = next(dashboard, SynchronizeActivity.class);
        next(synchronize, DashboardActivity.class);
        SqLite sqLite = new SqLite(dashboard);
        assertLikeAndCallKept(sqLite);
    }

    @Test
    public void failedSyncShowsItsMessageAndStillMovesOn() {
        LoginActivity login = enterOtp("9000000001");
        // The test waits until sign-in has started the synchronize screen, then stops the server
        // before building it, so the sync cannot reach the server.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        server.stop();
        SynchronizeActivity synchronize = next(login, SynchronizeActivity.class);
        next(synchronize, DashboardActivity.class);
        // The connection error is shown as a toast, the update time stays 0, and the dashboard
        // still opens.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        assertEquals(0, new SqLite(synchronize).getLogin().getUpdated());
    }
}
