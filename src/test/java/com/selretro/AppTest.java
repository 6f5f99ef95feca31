package com.selretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import apiserver.ApiServer;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.selretro.core.SqLite;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app in its host with the stand-in API server on the port that the api string names,
 * loaded with the example organisation (a test may change the data first in {@link #edit}).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        JSONObject data = ApiServer.load("stubs/server/organisation.json");
        edit(data);
        server = new ApiServer(data, ApiServer.PORT);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A new server process: the data as {@link #edit} leaves it, and no sessions. */
    protected void restartServer() throws Exception {
        stopServer();
        startServer();
    }

    protected void edit(JSONObject data) throws Exception {
    }

    /**
     * Runs the main looper's due tasks one at a time until the condition holds: web replies arrive
     * from a background thread.
     */
    protected static void waitFor(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!looper.isIdle()) looper.runOneTask();
            else sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the latest toast says this. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity starts another, then builds that one as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
    }

    /** Taps the digits of pin on the activity's PIN pad. */
    protected static void typePin(Activity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            View key = activity.findViewById(R.id.keyBoard).findViewWithTag(String.valueOf(digit));
            key.performClick();
        }
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Hands the result of a finished activity back to the one that started it for a result. */
    protected static void returnResult(Activity from, Activity to) {
        Intent started = to.getIntent();
        shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** The action view of an item in the activity's toolbar menu. */
    protected static View actionView(Activity activity, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(item).getActionView();
    }

    /** The view of a list's row, bound by its adapter as the list would. */
    protected static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Types an OTP other than the one sent to this number, and waits for the pad's wrong state. */
    protected void typeWrongOtp(Activity activity, String mobile) {
        typePin(activity, otpSentTo(mobile).equals("1111") ? "2222" : "1111");
        ViewGroup dots = activity.findViewById(R.id.linearLayoutPinView);
        RadioButton dot = (RadioButton) dots.getChildAt(0);
        waitFor(() -> shadowOf(dot.getButtonDrawable()).getCreatedFromResId() == R.drawable.radio_button_keyboard_wrong);
    }

    /** The OTP in the last SMS the server sent to this number. */
    protected String otpSentTo(String mobile) {
        Matcher matcher = Pattern.compile("\\d{4}").matcher(server.lastSms(mobile));
        assertTrue(matcher.find());
        return matcher.group();
    }

    /** Opens the search screen from the dashboard's menu. */
    protected static SearchActivity openSearch(DashboardActivity dashboard) {
        shadowOf(dashboard).clickMenuItem(R.id.itemSearch);
        return next(dashboard, SearchActivity.class);
    }

    /** From the dashboard's search: likes Chitra Iyer, and calls Deepak Nair from his profile. */
    protected static void likeAndCall(DashboardActivity dashboard) {
        SearchActivity search = openSearch(dashboard);
        ListView list = search.findViewById(R.id.listView);
        row(list, 3).findViewById(R.id.imageViewLike).performClick();
        row(list, 4).performClick();
        ProfileActivity profile = next(search, ProfileActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(profile, R.id.imageViewCall);
        assertEquals(Intent.ACTION_CALL, shadowOf(profile).getNextStartedActivity().getAction());
    }

    /** The like and the call of {@link #likeAndCall} are still stored. */
    protected static void assertLikeAndCallKept(SqLite sqLite) {
        assertEquals("CHITRA IYER", sqLite.getUser(null, true, false).get(0).getName());
        assertEquals("DEEPAK NAIR", sqLite.getLastDialUser().get(0).getName());
    }

    /** The SMS Retriever's broadcast of a received SMS. */
    protected static void receiveSms(String message) {
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the mobile number on the sign-in screen and asks for an OTP. */
    protected static void requestOtp(Activity activity, String mobile) {
        type(activity, R.id.editTextMobile, mobile);
        click(activity, R.id.imageViewRight);
    }

    /** Signs in from the launcher as a user does, and returns the screen after synchronization. */
    protected <T extends Activity> T signIn(String mobile, Class<T> after) {
        SynchronizeActivity synchronize = next(enterOtp(mobile), SynchronizeActivity.class);
        return next(synchronize, after);
    }

    /** From the launcher: asks for an OTP for the mobile number and types it on the PIN pad. */
    protected LoginActivity enterOtp(String mobile) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginActivity login = next(splash, LoginActivity.class);
        requestOtp(login, mobile);
        waitFor(() -> login.findViewById(R.id.keyBoard).isShown());
        typePin(login, otpSentTo(mobile));
        return login;
    }
}
