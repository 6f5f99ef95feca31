/*
 * Checks which screen SplashActivity opens as the stored data grows: the login screen first, the
 * profile-update screen once a login is saved, and the dashboard once a name is saved as well.
 */
package com.selretro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.selretro.core.Login;
import com.selretro.core.SqLite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    /**
     * Each call builds and sets up a fresh SplashActivity, so each check sees what the earlier
     * lines stored; if no activity was started, this throws a NullPointerException.
     */
    private static String started() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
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
}
