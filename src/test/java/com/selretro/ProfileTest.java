/*
 * Tests the user's own profile and the forms that change it. It covers editing fields in dialogs,
 * replacing the photo through pick, crop and upload, the profile form on first sign-in and in edit
 * mode, and changing the CUG number behind an OTP. myProfile signs in and opens the profile from
 * the drawer. pick drives the chooser activity that a form picker starts and hands its result back
 * to the form.
 */
package com.selretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.selretro.core.SpinnerActivity;
import com.selretro.core.SqLite;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ProfileTest extends AppTest {

    private ProfileActivity myProfile(String mobile) {
        DashboardActivity dashboard = signIn(mobile, DashboardActivity.class);
        ((NavigationView) dashboard.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.itemProfile, 0);
        ProfileActivity profile = next(dashboard, ProfileActivity.class);
        // The profile fills in after a background load, so the test waits for the CUG text before
        // using the screen.
        waitFor(() -> text(profile, R.id.textViewCUG).equals(mobile));
        return profile;
    }

    /** Opens a picker of the profile form and picks the item with this name. */
    private static void pick(Activity form, int picker, String name) {
        click(form, picker);
        // The picker is its own activity, built here from the intent the form started so it
        // receives the form's extras.
        SpinnerActivity spinner = Robolectric.buildActivity(SpinnerActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        // Searching for the lowercased name must leave exactly one row, so the name has to single
        // out one choice.
        type(spinner, R.id.editTextSearch, name.toLowerCase());
        ListView list = spinner.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).performClick();
        // Choosing the row finishes the picker. Its result is passed back to the form, and the
        // picker field must then show the chosen name.
        assertTrue(spinner.isFinishing());
        returnResult(form, spinner);
        assertEquals(name, text(form, picker));
    }

    private AlertDialog editDialog(ProfileActivity profile, int button) {
        click(profile, button);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void editingANumberPairSavesItAndShowsTheNewValues() {
        ProfileActivity profile = myProfile("9000000001");
        AlertDialog dialog = editDialog(profile, R.id.buttonMobileEdit);
        EditText first = dialog.findViewById(R.id.editText1);
        // The first field is prefilled with the current first mobile, and only the second field is
        // changed before saving with button2. After the save the dialog closes, the second mobile
        // shows the new number and the first mobile is unchanged.
        assertEquals("9800000001", first.getText().toString());
        ((EditText) dialog.findViewById(R.id.editText2)).setText("9811111111");
        dialog.findViewById(R.id.button2).performClick();
        waitFor(() -> text(profile, R.id.textViewMobile2).equals("9811111111"));
        assertFalse(dialog.isShowing());
        assertEquals("9800000001", text(profile, R.id.textViewMobile1));
    }

    @Test
    public void aRefusedEditKeepsTheDialogOpenWithTheMessage() {
        ProfileActivity profile = myProfile("9000000001");
        AlertDialog dialog = editDialog(profile, R.id.buttonEmailAddressEdit);
        ((EditText) dialog.findViewById(R.id.editText2)).setText("not an address");
        // A malformed address is refused with a toast, and the dialog stays open.
        dialog.findViewById(R.id.button2).performClick();
        waitForToast("Please enter a valid e-mail");
        assertTrue(dialog.isShowing());
    }

    /**
     * Native graphics gives bitmaps real pixels, so the 300 by 200 picked image and the uploaded
     * photo can be encoded, decoded and measured.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changedPhotoIsCroppedScaledAndUploaded() throws Exception {
        ProfileActivity profile = myProfile("9000000001");
        click(profile, R.id.imageButtonEdit);
        // The photo edit button starts an image pick with request code 200. Returning a PNG
        // written to the cache directory then starts the crop screen with code 203.
        ShadowActivity.IntentForResult pickImage = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(200, pickImage.requestCode);
        File picked = new File(profile.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pickImage.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The crop screen is built from that intent, and the test clicks the second child of its
        // root layout. The crop result is then handed back to the profile, which uploads it.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(1).performClick();
        returnResult(profile, cropper);
        waitForToast("Photo uploaded");
        // The same crop result is delivered again to a profile rebuilt from its intent and only
        // created and started, and the upload must succeed again. Toasts are reset first so the
        // second message is awaited on its own.
        ShadowToast.reset();
        ProfileActivity restored = Robolectric.buildActivity(ProfileActivity.class, profile.getIntent()).create().start().get();
        shadowOf(restored).callOnActivityResult(203, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        waitForToast("Photo uploaded");

        // The stored photo is fetched with the session key in the SK header. The 300 by 200 source
        // comes back as 150 by 150.
        HttpURLConnection connection = (HttpURLConnection) new URL(profile.getString(R.string.api) + "profile/1").openConnection();
        connection.setRequestProperty("SK", new SqLite(profile).getLogin().getSk());
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            Bitmap photo = android.graphics.BitmapFactory.decodeStream(in);
            assertEquals(150, photo.getWidth());
            assertEquals(150, photo.getHeight());
        }
    }

    @Test
    public void firstProfileFormChecksItsFieldsThenOpensTheDashboard() {
        // This number signs in to the profile form instead of the dashboard. Save checks the name
        // first, then the department, then zone and office, each with its own toast.
        UpdateProfileActivity form = signIn("9000000009", UpdateProfileActivity.class);
        type(form, R.id.editTextName, "J");
        click(form, R.id.buttonSave);
        assertEquals("Please enter correct name", ShadowToast.getTextOfLatestToast());
        type(form, R.id.editTextName, "Jaya Shah");
        click(form, R.id.buttonSave);
        assertEquals("Please select department", ShadowToast.getTextOfLatestToast());
        pick(form, R.id.textViewCategory, "Transmission");
        click(form, R.id.buttonSave);
        assertEquals("Please select zone/office", ShadowToast.getTextOfLatestToast());
        // After North Zone and Circle A are chosen, switching the zone to South Zone leaves the
        // office picker starting nothing when clicked.
        pick(form, R.id.textViewSubCategory, "North Zone");
        pick(form, R.id.textViewOffice, "Circle A");
        pick(form, R.id.textViewSubCategory, "South Zone");
        click(form, R.id.textViewOffice);
        assertNull(shadowOf(form).getNextStartedActivity());
        // Changing the department resets zone and office to the select placeholder, so both must
        // be picked again.
        pick(form, R.id.textViewCategory, "Distribution");
        assertEquals(form.getString(R.string.select), text(form, R.id.textViewSubCategory));
        assertEquals(form.getString(R.string.select), text(form, R.id.textViewOffice));
        pick(form, R.id.textViewSubCategory, "East Zone");
        pick(form, R.id.textViewOffice, "Circle C");
        // On first use, saving moves on to the dashboard and stores the new name.
        click(form, R.id.buttonSave);
        next(form, DashboardActivity.class);
        assertEquals("Jaya Shah", new SqLite(form).getLogin().getName());
    }

    @Test
    public void editModeFormIsFilledFromTheProfileAndClosesAfterSaving() {
        ProfileActivity profile = myProfile("9000000003");
        click(profile, R.id.buttonPersonalProfileEdit);
        UpdateProfileActivity form = next(profile, UpdateProfileActivity.class);
        // In edit mode the form is filled from the existing profile, and the test waits for the
        // sub-office before reading the other fields.
        waitFor(() -> text(form, R.id.textViewSubOffice).equals("Division A1"));
        assertEquals("Chitra Iyer", text(form, R.id.editTextName));
        assertEquals("Transmission", text(form, R.id.textViewCategory));
        assertEquals("North Zone", text(form, R.id.textViewSubCategory));
        assertEquals("Circle A", text(form, R.id.textViewOffice));
        type(form, R.id.editTextName, "Chitra Iyer Rao");
        click(form, R.id.buttonSave);
        // In edit mode, saving closes the form without starting another screen and updates the
        // stored name.
        waitFor(form::isFinishing);
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("Chitra Iyer Rao", new SqLite(form).getLogin().getName());
    }

    @Test
    public void changeCugChecksTheNumberAndTheOtpThenRestartsTheDashboard() {
        ProfileActivity profile = myProfile("9000000001");
        click(profile, R.id.buttonCUGEdit);
        ChangeCugActivity change = next(profile, ChangeCugActivity.class);
        // Eight digits are refused at once. A number already used by another account is refused,
        // with no pin pad shown. A free number gets an OTP, and a wrong code leaves the stored
        // number unchanged.
        requestOtp(change, "90000000");
        assertEquals("Please Enter Correct Mobile Number", ShadowToast.getTextOfLatestToast());
        requestOtp(change, "9000000002");
        waitForToast("This number is already in use");
        assertFalse(change.findViewById(R.id.keyBoard).isShown());
        requestOtp(change, "9000000099");
        waitFor(() -> change.findViewById(R.id.keyBoard).isShown());
        typeWrongOtp(change, "9000000099");
        assertEquals("9000000001", new SqLite(change).getLogin().getMobile());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // The code the server sent to the new number completes the change. The dashboard then
        // restarts and the stored mobile is the new number.
        receiveSms(server.lastSms("9000000099"));
        next(change, DashboardActivity.class);
        assertEquals("9000000099", new SqLite(change).getLogin().getMobile());
    }
}
