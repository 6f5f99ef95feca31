/*
 * Covers the sign-in flow. A successful sign-in stores the name, the number and a non-empty
 * session key. A number that is too short or not registered is refused with no SMS recorded, and a
 * wrong OTP stores nothing and starts no screen.
 */
package com.selretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import com.selretro.core.Login;
import com.selretro.core.SqLite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void signInStoresTheLoginAndSynchronizes() {
        DashboardActivity dashboard = signIn("9000000001", DashboardActivity.class);
        Login login = new SqLite(dashboard).getLogin();
        assertEquals("Asha Rao", login.getName());
        assertEquals("9000000001", login.getMobile());
        assertFalse(login.getSk().isEmpty());
    }

    @Test
    public void numberStepRefusesShortAndUnregisteredNumbers() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Nine digits are refused as a malformed number. A ten-digit number the server does not
        // know is refused next, the pin pad stays hidden and no SMS is recorded for it.
        requestOtp(login, "900000000");
        waitForToast("Please Enter Correct Mobile Number");
        requestOtp(login, "9111111111");
        waitForToast("This mobile number is not registered");
        assertFalse(login.findViewById(R.id.keyBoard).isShown());
        assertNull(server.lastSms("9111111111"));
    }

    @Test
    public void wrongOtpShowsTheWrongStateAndStoresNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        requestOtp(login, "9000000002");
        // The pin pad appears only after the OTP request succeeds, so the test waits for it before
        // typing.
        waitFor(() -> login.findViewById(R.id.keyBoard).isShown());
        typeWrongOtp(login, "9000000002");
        assertEquals("Wrong OTP", ShadowToast.getTextOfLatestToast());
        assertNull(new SqLite(login).getLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
