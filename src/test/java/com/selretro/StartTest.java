package com.selretro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.selretro.core.Login;
import com.selretro.core.SqLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @org.junit.Before
    public void device() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "test-device");
    }

    private String started() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void launcherOpensTheScreenForTheStoredLogin() {
        assertEquals(LoginActivity.class.getName(), started());
        SqLite sqLite = new SqLite(RuntimeEnvironment.getApplication());
        sqLite.login(new Login("sk", "", "9000000001", 0));
        assertEquals(UpdateProfileActivity.class.getName(), started());
        sqLite.updateName("Asha Rao");
        assertEquals(DashboardActivity.class.getName(), started());
    }

    @Test
    public void loginAndDashboardOpenWithTheirLayouts() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        new SqLite(RuntimeEnvironment.getApplication()).login(new Login("sk", "Asha Rao", "9000000001", 0));
        Robolectric.buildActivity(DashboardActivity.class).setup();
    }
}
