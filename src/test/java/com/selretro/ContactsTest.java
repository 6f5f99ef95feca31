/*
 * Checks the contact lists after sign-in. A contact liked in the search list appears in the
 * Favorite tab, and calls made from that tab are listed newest first under Last dial. Another
 * user's profile offers contact actions but no editing. Pages are switched through the ViewPager,
 * and tab reads the list of the fragment that is resumed. Calls dial only after CALL_PHONE is
 * granted through the application's shadow.
 */
package com.selretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ContactsTest extends AppTest {

    /**
     * Returns the resource id that the like icon's drawable was created from, which tells the
     * liked icon from the unliked one.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imageViewLike)).getDrawable()).getCreatedFromResId();
    }

    /** Shows a dashboard tab and returns its list. */
    private static ListView tab(DashboardActivity dashboard, int position) {
        ((ViewPager) dashboard.findViewById(R.id.viewPager)).setCurrentItem(position);
        // Several page fragments can be attached at once, so the list is taken from the first
        // resumed fragment whose view holds a listView. get() throws NoSuchElementException if no
        // fragment matches.
        return (ListView) dashboard.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.isResumed() && f.getView() != null && f.getView().findViewById(R.id.listView) != null)
                .findFirst().get().getView().findViewById(R.id.listView);
    }

    @Test
    public void likedContactsAreListedInTheFavoriteTab() {
        DashboardActivity dashboard = signIn("9000000001", DashboardActivity.class);
        ListView list = openSearch(dashboard).findViewById(R.id.listView);
        assertEquals(R.drawable.ic_unlike, icon(row(list, 3)));
        row(list, 3).findViewById(R.id.imageViewLike).performClick();
        assertEquals(R.drawable.ic_like, icon(row(list, 3)));
        ListView favorites = tab(dashboard, 1);
        // With one liked contact the Favorite tab has one row, which is the contact from search
        // row 3. Unliking it from that tab must empty the tab again.
        assertEquals(1, favorites.getAdapter().getCount());
        assertEquals("CHITRA IYER", text(row(favorites, 0), R.id.textViewName));
        row(favorites, 0).findViewById(R.id.imageViewLike).performClick();
        ((ViewPager) dashboard.findViewById(R.id.viewPager)).setCurrentItem(0);
        assertEquals(0, tab(dashboard, 1).getAdapter().getCount());

        // Liking every row from 0 to 9 except row 3, which was unliked again, leaves nine
        // favorites to scroll through.
        for (int i = 0; i < 10; i++) if (i != 3) row(list, i).findViewById(R.id.imageViewLike).performClick();
        ((ViewPager) dashboard.findViewById(R.id.viewPager)).setCurrentItem(0);
        favorites = tab(dashboard, 1);
        // Selecting position 8 and idling lays the list out further down. Scrolling back up 100
        // pixels at a time until position 0 is first brings the top row into view again before its
        // name fields are read.
        favorites.setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        while (favorites.getFirstVisiblePosition() > 0) favorites.scrollListBy(-100);
        assertEquals("", text(favorites.getChildAt(0), R.id.textViewName));
        assertEquals("", text(favorites.getChildAt(0), R.id.textViewLast));
    }

    @Test
    public void callAsksForThePermissionThenDialsAndListsTheCallNewestFirst() {
        DashboardActivity dashboard = signIn("9000000001", DashboardActivity.class);
        ListView list = openSearch(dashboard).findViewById(R.id.listView);
        // Liking search rows 3 and 4 gives two favorites in the same order, with row 3 first.
        row(list, 3).findViewById(R.id.imageViewLike).performClick();
        row(list, 4).findViewById(R.id.imageViewLike).performClick();
        ListView favorites = tab(dashboard, 1);
        // Without CALL_PHONE the first click only shows a toast and requests that permission, so
        // nothing is added to the Last dial tab.
        row(favorites, 0).findViewById(R.id.imageViewCall).performClick();
        assertEquals("Permission Call Phone denied\nClick Again to call", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, tab(dashboard, 2).getAdapter().getCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, favorites row 1 is dialed directly. That row is the
        // contact from search row 4, and the intent carries its CUG number as a tel: URI.
        row(tab(dashboard, 1), 1).findViewById(R.id.imageViewCall).performClick();
        Intent call = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000004", call.getDataString());
        // A minute passes on the main looper before the other favorite is called, so the two calls
        // are a minute apart.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
        row(tab(dashboard, 1), 0).findViewById(R.id.imageViewCall).performClick();
        // Last dial shows the contact called last at row 0, ahead of the one called a minute
        // earlier, and it shows a call time.
        ListView lastDial = tab(dashboard, 2);
        assertEquals("CHITRA IYER", text(row(lastDial, 0), R.id.textViewName));
        assertEquals("DEEPAK NAIR", text(row(lastDial, 1), R.id.textViewName));
        assertFalse(text(row(lastDial, 0), R.id.textViewLastCallTime).isEmpty());
    }

    @Test
    public void contactProfileShowsEveryDetailWithItsActionsAndNoEditing() {
        DashboardActivity dashboard = signIn("9000000001", DashboardActivity.class);
        SearchActivity search = openSearch(dashboard);
        row(search.findViewById(R.id.listView), 4).performClick();
        ProfileActivity profile = next(search, ProfileActivity.class);
        assertEquals("DEEPAK NAIR", text(profile, R.id.textViewName));
        assertEquals("Assistant Engineer [AE]", text(profile, R.id.textViewDesignation));
        assertEquals("9000000004", text(profile, R.id.textViewCUG));
        assertEquals("Transmission", text(profile, R.id.textViewCategory));
        assertEquals("Sub Division A1-1", text(profile, R.id.textViewPlace));
        assertEquals("N/A", text(profile, R.id.textViewSubPlace));
        assertEquals("9800000004", text(profile, R.id.textViewMobile1));
        assertEquals("0110000004", text(profile, R.id.textViewOfficeNumber1));
        assertEquals("0120000004", text(profile, R.id.textViewFaxNumber1));
        assertEquals("deepak@example.org", text(profile, R.id.textViewEmail1));
        // On a profile that is not the signed-in user's, the photo edit button and the four
        // section edit buttons are all hidden.
        for (int id : new int[]{R.id.imageButtonEdit, R.id.buttonMobileEdit, R.id.buttonEmailAddressEdit, R.id.buttonPersonalProfileEdit, R.id.buttonCUGEdit})
            assertFalse(profile.findViewById(id).isShown());

        // While no matching package is installed, the chat icon only shows a toast. After the
        // business variant is installed, it starts a chooser whose wrapped intent targets that
        // package with an smsto: URI for the CUG number.
        click(profile, R.id.imageViewWhatsApp);
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        PackageInfo business = new PackageInfo();
        business.packageName = "com.whatsapp.w4b";
        shadowOf(profile.getPackageManager()).installPackage(business);
        click(profile, R.id.imageViewWhatsApp);
        Intent whatsApp = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp.w4b", whatsApp.getPackage());
        assertEquals("smsto:9000000004", whatsApp.getDataString());

        click(profile, R.id.imageViewEmail);
        Intent mail = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("deepak@example.org", mail.getData().getSchemeSpecificPart());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Dialing the office number from a profile starts the call. Unlike calls from the
        // favorites list, it leaves the last-dial records empty.
        click(profile, R.id.imageViewOfficeNumber1Call);
        assertEquals("tel:0110000004", shadowOf(profile).getNextStartedActivity().getDataString());
        assertTrue(new com.selretro.core.SqLite(profile).getLastDialUser().isEmpty());
    }
}
