/*
 * Shows a person's contact profile, either read-only for a User passed in the intent or editable
 * for the signed-in user, whose data is fetched from the server. onResume picks the mode, and for
 * the user's own profile refresh sends "my-profile". Response code 1 builds a User from the reply
 * and calls setProfile in edit mode. Edits go out through Dialog, whose reply
 * UpdateProfileListener handles by calling refresh again. A new photo goes through pick, crop,
 * scale and an "upload-photo" request, and Response code 2 then reloads the image.
 * circleImageViewProfile is shared by setProfile, the crop result and the upload reply.
 */
package com.selretro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selretro.core.Data;
import com.selretro.core.User;
import com.selretro.core.Util;
import com.selretro.core.WebRequest;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"SpellCheckingInspection", "unused", "deprecation"})
public class ProfileActivity extends AppCompatActivity implements WebRequest.WebRequestListener
{
    // Set in onCreate, so a crop result that arrives before onResume finds it, and again in
    // setProfile. Both the crop result and the upload reply use it.
    private CircleImageView circleImageViewProfile;

    // Only inflates the layout and toolbar. Profile content is filled in onResume instead, so it
    // is rebuilt each time the screen returns, for example from UpdateProfileActivity or
    // ChangeCugActivity.
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setSupportActionBar(findViewById(R.id.toolbar));
        // requireNonNull cannot fail here because the line above has just installed the toolbar as
        // the action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        circleImageViewProfile = findViewById(R.id.circleImageViewProfile);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // With a "my" extra the profile is fetched fresh on every resume and shown with edit
        // controls. Otherwise the Serializable "user" extra is cast to User and shown read-only,
        // with no network call.
        if (getIntent().hasExtra("my"))
            refresh();
        else
            setProfile((User) getIntent().getSerializableExtra("user"), false);
    }

    // Package-private so UpdateProfileListener can reload the profile after a successful edit. The
    // request code 1 matches the branch in Response that parses the profile reply.
    final void refresh()
    {
        new WebRequest(this, "my-profile", getString(R.string.please_wait), 1);
    }

    // Generic two-field editor. type picks which pair is updated; setProfile passes 1 for mobile,
    // 2 for office, 3 for fax, 4 for email and 5 for residence numbers. hint1 and hint2 serve as
    // both label and hint.
    private void Dialog(int type, String hint1, String hint2, String value1, String value2)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.edit_dialog);
        AlertDialog alertDialog = builder.create();
        // show() runs before any findViewById on the dialog, because the custom layout is only
        // installed once the dialog is created and shown; looking up views earlier could return
        // null.
        alertDialog.show();

        ((TextView) alertDialog.findViewById(R.id.textView1)).setText(hint1);

        EditText editText1 = alertDialog.findViewById(R.id.editText1);
        editText1.setText(value1);
        editText1.setHint(hint1);

        EditText editText2 = alertDialog.findViewById(R.id.editText2);
        editText2.setText(value2);
        editText2.setHint(hint2);

        ((TextView) alertDialog.findViewById(R.id.textView2)).setText(hint2);

        // Cancel just closes the dialog; nothing is sent.
        alertDialog.findViewById(R.id.button1).setOnClickListener(v -> alertDialog.dismiss());

        // Save sends both values exactly as typed, with no validation, so empty strings are
        // allowed. The dialog stays open here and is closed by UpdateProfileListener only when the
        // reply reports success.
        alertDialog.findViewById(R.id.button2).setOnClickListener(v -> {
            Data data = new Data();
            data.put("i1", editText1.getText().toString());
            data.put("i2", editText2.getText().toString());
            data.put("i3", type);
            // Replies go to UpdateProfileListener, not to this activity's Response. That keeps the
            // profile-fetch code 1 from being confused with the update reply, and lets the
            // listener dismiss this particular dialog.
            new WebRequest(new UpdateProfileListener(this, alertDialog), this, "update-profile", data.toString(), getString(R.string.please_wait), 1);
        });
    }

    // Binds every field of user to its view and wires the contact actions. edit switches between
    // own-profile mode, with edit controls and no header contact icons, and viewing mode, which is
    // the reverse. Each call replaces the previous listeners, so repeated calls from onResume or
    // Response leave one consistent state.
    @SuppressWarnings({"deprecation"})
    private void setProfile(User user, boolean edit)
    {
        ImageButton imageButtonEdit = findViewById(R.id.imageButtonEdit);
        Button buttonResidenceNumberEdit = findViewById(R.id.buttonResidenceNumberEdit);
        Button buttonEmailEdit = findViewById(R.id.buttonEmailAddressEdit);
        Button buttonFaxNumberEdit = findViewById(R.id.buttonFaxNumberEdit);
        Button buttonOfficeNumberEdit = findViewById(R.id.buttonOfficeNumberEdit);
        Button buttonMobileEdit = findViewById(R.id.buttonMobileEdit);
        Button buttonPersonalProfileEdit = findViewById(R.id.buttonPersonalProfileEdit);
        Button buttonCUGEdit = findViewById(R.id.buttonCUGEdit);

        circleImageViewProfile = findViewById(R.id.circleImageViewProfile);
        // Disk and memory caching are both turned off so every load fetches the image again.
        // Otherwise a photo that was just uploaded could still show the old cached copy. Response
        // code 2 uses the same options.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_default)
                .error(R.drawable.icon_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        // The image path is built from the user id, so id 42 loads "profile/42". On failure, and
        // while loading, the default icon is shown. The designation below is rendered as the full
        // name followed by the short name in brackets, such as "Name [Short]".
        Glide.with(this)
                .asDrawable()
                .load(Util.getGlideURL("profile/" + user.getId(), this))
                .apply(options)
                .into(circleImageViewProfile);
        ((TextView) findViewById(R.id.textViewName)).setText(user.getName());
        ((TextView) findViewById(R.id.textViewDesignation)).setText(String.format("%s [%s]", user.getDName(), user.getSDName()));
        ((TextView) findViewById(R.id.textViewCUG)).setText(user.getCug());

        // The header icons use the CUG number for WhatsApp and email1 for email. Call receives the
        // whole User, so the number it dials is chosen inside Util.
        findViewById(R.id.imageViewWhatsApp).setOnClickListener(v -> Util.whatsApp(user.getCug(), this));
        findViewById(R.id.imageViewCall).setOnClickListener(v -> Util.call(user, this));
        findViewById(R.id.imageViewEmail).setOnClickListener(v -> Util.email(user.getEmail1(), this));

        ((TextView)findViewById(R.id.textViewCategory)).setText(user.getCName());
        ((TextView)findViewById(R.id.textViewSubCategory)).setText(user.getSCName());
        ((TextView)findViewById(R.id.textViewOffice)).setText(user.getOName());
        ((TextView)findViewById(R.id.textViewSubOffice)).setText(user.getSOName());
        ((TextView)findViewById(R.id.textViewPlace)).setText(user.getPName());
        ((TextView)findViewById(R.id.textViewSubPlace)).setText(user.getSPName());

        // Each number row pairs its text with action icons whose lambdas capture the value from
        // this user. They do not read the TextView, so they act on what was loaded, not on edited
        // text.
        TextView textViewMobile1 = findViewById(R.id.textViewMobile1);
        textViewMobile1.setText(user.getMobile1());
        findViewById(R.id.imageViewMobile1WhatsApp).setOnClickListener(v -> Util.whatsApp(user.getMobile1(), this));
        findViewById(R.id.imageViewMobile1Call).setOnClickListener(v -> Util.call(user.getMobile1(), this));

        TextView textViewMobile2 = findViewById(R.id.textViewMobile2);
        textViewMobile2.setText(user.getMobile2());
        findViewById(R.id.imageViewMobile2WhatsApp).setOnClickListener(v -> Util.whatsApp(user.getMobile2(), this));
        findViewById(R.id.imageViewMobile2Call).setOnClickListener(v -> Util.call(user.getMobile2(), this));

        TextView officeNumber1 = findViewById(R.id.textViewOfficeNumber1);
        officeNumber1.setText(user.getOfficeNum1());
        findViewById(R.id.imageViewOfficeNumber1Call).setOnClickListener(v -> Util.call(user.getOfficeNum1(), this));

        TextView textViewOfficeNumber2 = findViewById(R.id.textViewOfficeNumber2);
        textViewOfficeNumber2.setText(user.getOfficeNum2());
        findViewById(R.id.imageViewOfficeNumber2Call).setOnClickListener(v -> Util.call(user.getOfficeNum2(), this));

        // Fax numbers are display-only and get no call or WhatsApp action.
        TextView textViewFaxNumber1 = findViewById(R.id.textViewFaxNumber1);
        textViewFaxNumber1.setText(user.getFaxNum1());
        TextView textViewFaxNumber2 = findViewById(R.id.textViewFaxNumber2);
        textViewFaxNumber2.setText(user.getFaxNum2());

        TextView textViewEmail1 = findViewById(R.id.textViewEmail1);
        findViewById(R.id.imageViewEmail1).setOnClickListener(v -> Util.email(user.getEmail1(), this));
        textViewEmail1.setText(user.getEmail1());

        TextView textViewEmail2 = findViewById(R.id.textViewEmail2);
        textViewEmail2.setText(user.getEmail2());
        findViewById(R.id.imageViewEmail2).setOnClickListener(v -> Util.email(user.getEmail2(), this));

        TextView textViewResidenceNo1 = findViewById(R.id.textViewResidenceNo1);
        textViewResidenceNo1.setText(user.getRecidentNum1());
        findViewById(R.id.imageViewResidenceNo1WhatsApp).setOnClickListener(v -> Util.whatsApp(user.getRecidentNum1(), this));
        findViewById(R.id.imageViewResidenceNo1Call).setOnClickListener(v -> Util.call(user.getRecidentNum1(), this));

        TextView textViewResidenceNo2 = findViewById(R.id.textViewResidenceNo2);
        textViewResidenceNo2.setText(user.getRecidentNum2());
        findViewById(R.id.imageViewResidenceNo2WhatsApp).setOnClickListener(v -> Util.whatsApp(user.getRecidentNum2(), this));
        findViewById(R.id.imageViewResidenceNo2Call).setOnClickListener(v -> Util.call(user.getRecidentNum2(), this));

        // Edit mode shows every edit control and hides the three header contact icons; the else
        // branch reverses each of these visibilities.
        if(edit)
        {
            imageButtonEdit.setVisibility(View.VISIBLE);
            // The picked image comes back to onActivityResult with PICK_IMAGE_CHOOSER_REQUEST_CODE.
            imageButtonEdit.setOnClickListener(v -> CropImage.startPickImageActivity(this));

            buttonResidenceNumberEdit.setVisibility(View.VISIBLE);

            buttonEmailEdit.setVisibility(View.VISIBLE);

            buttonFaxNumberEdit.setVisibility(View.VISIBLE);

            buttonOfficeNumberEdit.setVisibility(View.VISIBLE);

            buttonMobileEdit.setVisibility(View.VISIBLE);

            buttonPersonalProfileEdit.setVisibility(View.VISIBLE);
            // Personal details are edited in a separate screen. Because onResume refetches the
            // profile, the changes appear on return.
            buttonPersonalProfileEdit.setOnClickListener(v -> {
                Intent intent = new Intent(this, UpdateProfileActivity.class);
                intent.putExtra("edit", true);
                startActivity(intent);
            });

            buttonCUGEdit.setVisibility(View.VISIBLE);
            // The CUG number is changed in its own activity rather than through Dialog.
            buttonCUGEdit.setOnClickListener(v -> startActivity(new Intent(this, ChangeCugActivity.class)));

            findViewById(R.id.imageViewWhatsApp).setVisibility(View.GONE);
            findViewById(R.id.imageViewCall).setVisibility(View.GONE);
            findViewById(R.id.imageViewEmail).setVisibility(View.GONE);

            // Each dialog is prefilled from the TextViews' current text, which setProfile has just
            // set from the same User. The first argument is the type code sent as "i3".
            buttonMobileEdit.setOnClickListener(v -> Dialog(1, getString(R.string.mobile_no_1), getString(R.string.mobile_no_2), textViewMobile1.getText().toString(), textViewMobile2.getText().toString()));
            buttonOfficeNumberEdit.setOnClickListener(v -> Dialog(2, getString(R.string.office_number_1), getString(R.string.office_number_2), officeNumber1.getText().toString(), textViewOfficeNumber2.getText().toString()));
            buttonFaxNumberEdit.setOnClickListener(v -> Dialog(3, getString(R.string.fax_number_1), getString(R.string.fax_number_2), textViewFaxNumber1.getText().toString(), textViewFaxNumber2.getText().toString()));
            buttonEmailEdit.setOnClickListener(v -> Dialog(4, getString(R.string.email_1), getString(R.string.email_2), textViewEmail1.getText().toString() , textViewEmail2.getText().toString()));
            buttonResidenceNumberEdit.setOnClickListener(v -> Dialog(5, getString(R.string.residence_no_1), getString(R.string.residence_no_2), textViewResidenceNo1.getText().toString(), textViewResidenceNo2.getText().toString()));
        }
        else
        {
            // Viewing mode hides all eight edit controls and restores the header contact icons
            // that edit mode hides.
            imageButtonEdit.setVisibility(View.GONE);
            buttonResidenceNumberEdit.setVisibility(View.GONE);
            buttonEmailEdit.setVisibility(View.GONE);
            buttonFaxNumberEdit.setVisibility(View.GONE);
            buttonOfficeNumberEdit.setVisibility(View.GONE);
            buttonMobileEdit.setVisibility(View.GONE);
            buttonPersonalProfileEdit.setVisibility(View.GONE);
            buttonCUGEdit.setVisibility(View.GONE);

            findViewById(R.id.imageViewWhatsApp).setVisibility(View.VISIBLE);
            findViewById(R.id.imageViewCall).setVisibility(View.VISIBLE);
            findViewById(R.id.imageViewEmail).setVisibility(View.VISIBLE);
        }
    }

    // Handles two stages in turn. A picked image starts the crop screen, and the crop result comes
    // back here under a different request code. Only a successful crop leads to an upload.
    @SuppressWarnings ("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Image picked: start cropping it
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK)
            CropImage.activity(CropImage.getPickImageResultUri(this, data)).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(true).start(this);

        // Cropping finished
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            // The result is read before resultCode is checked, so the error branch can report
            // result.getError().
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK)
            {
                try
                {
                    // On API 28 (P) and up the image is decoded with ImageDecoder, and below that
                    // with the deprecated MediaStore.getBitmap. Either way it is scaled to 150 by
                    // 150 without keeping its aspect ratio, so a 600 by 400 crop is squeezed to a
                    // square.
                    Bitmap bitmap = Bitmap.createScaledBitmap(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? ImageDecoder.decodeBitmap(ImageDecoder.createSource(getContentResolver(), result.getUri())) : MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri()), 150, 150, false);
                    Data photoData = new Data();
                    // The "photo" field holds whatever Util.convert produces from the scaled
                    // bitmap.
                    photoData.put("photo", Util.convert(bitmap));
                    // Request code 2 routes the reply to the upload branch of Response, which
                    // shows the server message and reloads the picture.
                    new WebRequest(this, "upload-photo", photoData.toString(), getString(R.string.please_wait), 2);
                    // The local bitmap is shown at once, without waiting for the server reply.
                    circleImageViewProfile.setImageBitmap(bitmap);
                }
                catch (IOException e)
                {
                    // If decoding fails, nothing is uploaded and the error is shown.
                    e.printStackTrace();
                    Util.show(this, e.getMessage());
                }
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
        }
    }

    // The toolbar's up arrow behaves the same as the back button.
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    // Progress updates are ignored; only the please-wait message passed to WebRequest is shown.
    @Override
    public void OnRunningWeb(int value, int type)
    {

    }

    // Dispatches on the request code: 1 is the "my-profile" reply, which refreshes the whole
    // screen in edit mode, and 2 is the "upload-photo" reply.
    @Override
    public void Response(String response, int requestCode)
    {
        if (requestCode == 1)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                // optBoolean yields false when "status" is missing or not a boolean, so such
                // replies show the server message instead of a profile.
                if (jsonObject.optBoolean("status"))
                {
                    // Every key below is read with getString or getInt, which throw when a key is
                    // missing or has the wrong type. One bad field therefore skips setProfile and
                    // shows the exception message. setProfile is called with true, so fetched
                    // profiles are always editable.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("user");
                    setProfile(new User(
                            jsonObject1.getInt("userId"),
                            jsonObject1.getString("userName"),
                            jsonObject1.getString("cug_num"),
                            jsonObject1.getString("email1"),
                            jsonObject1.getString("email2"),
                            jsonObject1.getString("mobile_num1"),
                            jsonObject1.getString("mobile_num2"),
                            jsonObject1.getString("office_num1"),
                            jsonObject1.getString("office_num2"),
                            jsonObject1.getString("resident_num1"),
                            jsonObject1.getString("resident_num2"),
                            jsonObject1.getString("fax_num1"),
                            jsonObject1.getString("fax_num2"),
                            jsonObject1.getInt("designation_id"),
                            jsonObject1.getInt("category_id"),
                            jsonObject1.getInt("subcategory_id"),
                            jsonObject1.getInt("office_id"),
                            jsonObject1.getInt("suboffice_id"),
                            jsonObject1.getInt("place_id"),
                            jsonObject1.getInt("subplace_id"),
                            jsonObject1.getString("desigName"),
                            jsonObject1.getString("desigShortName"),
                            jsonObject1.getString("categoryName"),
                            jsonObject1.getString("subcategoryName"),
                            jsonObject1.getString("officeName"),
                            jsonObject1.getString("subofficeName"),
                            jsonObject1.getString("placeName"),
                            jsonObject1.getString("subplaceName"),
                            false),
                            true);
                }
                else
                    Util.show(this, jsonObject.optString("message"));
            }
            catch (JSONException e)
            {
                // On a malformed reply the screen keeps whatever it showed before.
                Util.show(this, e.getMessage());
            }
        }

        if (requestCode == 2)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                // The message is shown whatever the status, and the image is reloaded in either
                // case.
                Util.show(this, jsonObject.optString("message"));
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.icon_default)
                        .error(R.drawable.icon_default)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                // Reloads from "profile/0" with caching disabled, replacing the local bitmap set
                // in onActivityResult with whatever the server now returns.
                Glide.with(this)
                        .asDrawable()
                        .load(Util.getGlideURL("profile/0", this))
                        .apply(options)
                        .into(circleImageViewProfile);
            }
            catch (JSONException e)
            {
                Util.show(this, e.getMessage());
            }
        }
    }
}
