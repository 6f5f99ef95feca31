/*
 * Collects a name and a six-level choice chain (category, subcategory, office, suboffice, place,
 * subplace) and sends it to the server as an "update" request. Each picker's result comes back
 * through onActivityResult to onSelectSpinner. That method stores the chosen id in the TextView's
 * tag, loads the next level's list from SqLite and resets every lower level to "select" with tag
 * 0. In edit mode the stored profile is first fetched under request code 2 and replayed through
 * the same cascade. The reply to code 1 reports the save, stores the returned name locally and
 * closes the screen.
 */
package com.selretro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.selretro.core.Data;
import com.selretro.core.Detail;
import com.selretro.core.SpinnerManager;
import com.selretro.core.SqLite;
import com.selretro.core.Util;
import com.selretro.core.WebRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileActivity extends AppCompatActivity implements WebRequest.WebRequestListener {
    private SqLite sqLite;
    private EditText editTextName;
    private TextView textViewCategory, textViewSubCategory, textViewOffice, textViewSubOffice, textViewPlace, textViewSubPlace;
    /**
     * True when the activity was started with an "edit" extra, whatever its value. It decides
     * whether a successful save opens the dashboard or just returns to the caller.
     */
    private boolean edit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        sqLite = new SqLite(this);
        editTextName = findViewById(R.id.editTextName);
        textViewCategory = findViewById(R.id.textViewCategory);
        textViewSubCategory = findViewById(R.id.textViewSubCategory);
        textViewOffice = findViewById(R.id.textViewOffice);
        textViewSubOffice = findViewById(R.id.textViewSubOffice);
        textViewPlace = findViewById(R.id.textViewPlace);
        textViewSubPlace = findViewById(R.id.textViewSubPlace);
        // Only the top level gets a picker here; lower levels get theirs in onSelectSpinner once
        // their parent has a value. The 1 comes back as the "requestCode" extra and selects case
        // 1.
        new SpinnerManager(textViewCategory, 1, this, sqLite.getCategory(true));
        if(getIntent().hasExtra("edit")){
            edit = true;
            // Request code 2 routes the reply to the branch of Response that fills the form from
            // the stored profile.
            new WebRequest(this, "my-profile", getString(R.string.please_wait), 2);
        }else edit = false;
        findViewById(R.id.buttonSave).setOnClickListener(view -> {
            String name = editTextName.getText().toString().trim();
            // The name is trimmed first, so " a " counts as one character and is rejected.
            if(name.length()<2){
                Util.show(this, "Please enter correct name");
                return;
            }
            // Only the first two levels are required; a result of 0 means nothing was picked.
            int categoryID = getID(textViewCategory);
            if(categoryID == 0){
                Util.show(this, "Please select department");
                return;
            }
            int subcategoryID = getID(textViewSubCategory);
            if(subcategoryID == 0){
                Util.show(this, "Please select zone/office");
                return;
            }
            // These lower levels are optional and are sent as 0 while they still show "select".
            int officeID = getID(textViewOffice);
            int subofficeID = getID(textViewSubOffice);
            int placeID = getID(textViewPlace);
            int subplaceID = getID(textViewSubPlace);
            Data data = new Data();
            data.put("name", name);
            data.put("cid", categoryID);
            data.put("scid", subcategoryID);
            data.put("oid", officeID);
            data.put("soid", subofficeID);
            data.put("pid", placeID);
            data.put("spid", subplaceID);
            // Request code 1 routes the reply to the save branch of Response.
            new WebRequest(this, "update", data.toString(), getString(R.string.please_wait), 1);
        });
    }
    /**
     * Reads back the id that onSelectSpinner stored with setTag(int), which boxes it to Integer so
     * the cast works. A null tag (never picked) gives 0, the same value the resets store.
     */
    private int getID(@NonNull TextView textView) {
        if(textView.getTag() != null){
            return (int)textView.getTag();
        }
        return 0;
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. The "requestCode" extra carries the spinner ID 1 to
        // 6 passed to SpinnerManager, and "detail" carries the chosen item's name and id.
        if(resultCode == Activity.RESULT_OK){
            Detail detail = (Detail) data.getSerializableExtra("detail");
            onSelectSpinner(data.getIntExtra("requestCode", 0), detail.getName(), detail.getId());
        }
    }
    /**
     * Sets one level and clears everything below it, because a lower choice belongs to the old
     * parent. For example, picking office (3) with id 12 loads the suboffices of 12 into the
     * suboffice picker and resets place and subplace to "select" and 0.
     */
    private void onSelectSpinner(int spinnerID, @NonNull String name, int id){
        switch (spinnerID) {
            case 1: {
                textViewCategory.setText(name);
                textViewCategory.setTag(id);
                // Category loads its children inline instead of through a setX helper, and follows
                // the same empty-list rule.
                List<Detail> list = sqLite.getSubCategory(String.valueOf(id), true);
                if(list.size() > 0) new SpinnerManager(textViewSubCategory, 2, this, list);
                else textViewSubCategory.setOnClickListener(null);
                textViewSubCategory.setText(R.string.select);
                textViewSubCategory.setTag(0);
                setOffice(false, 0);
                setSubOffice(false, 0);
                setPlace(false, 0);
                setSubPlace(false, 0);
                break;
            }
            case 2: {
                textViewSubCategory.setText(name);
                textViewSubCategory.setTag(id);
                setOffice(true, id);
                setSubOffice(false, 0);
                setPlace(false, 0);
                setSubPlace(false, 0);
                break;
            }
            case 3: {
                textViewOffice.setText(name);
                textViewOffice.setTag(id);
                setSubOffice(true, id);
                setPlace(false, 0);
                setSubPlace(false, 0);
                break;
            }
            case 4: {
                textViewSubOffice.setText(name);
                textViewSubOffice.setTag(id);
                setPlace(true, id);
                setSubPlace(false, 0);
                break;
            }
            case 5: {
                textViewPlace.setText(name);
                textViewPlace.setTag(id);
                setSubPlace(true, id);
                break;
            }
            case 6 :{
                textViewSubPlace.setText(name);
                textViewSubPlace.setTag(id);
                break;
            }
        }
    }
    /**
     * With load false the field is only reset. With load true the children of id are loaded. An
     * empty list removes the earlier picker, so none opens.
     */
    private void setSubPlace(boolean load, int id) {
        List<Detail> list = new ArrayList<>();
        if (load) list = sqLite.getSubPlace(String.valueOf(id), true);
        if(list.size() > 0) new SpinnerManager(textViewSubPlace, 6, this, list);
        else textViewSubPlace.setOnClickListener(null);
        textViewSubPlace.setText(R.string.select);
        textViewSubPlace.setTag(0);
    }

    private void setPlace(boolean load, int id) {
        List<Detail> list = new ArrayList<>();
        if(load) list = sqLite.getPlace(String.valueOf(id), true);
        if(list.size() > 0) new SpinnerManager(textViewPlace, 5, this, list);
        else textViewPlace.setOnClickListener(null);
        textViewPlace.setText(R.string.select);
        textViewPlace.setTag(0);
    }

    private void setSubOffice(boolean load, int id) {
        List<Detail> list = new ArrayList<>();
        if (load) list = sqLite.getSubOffice(String.valueOf(id), true);
        if(list.size() > 0) new SpinnerManager(textViewSubOffice, 4, this, list);
        else textViewSubOffice.setOnClickListener(null);
        textViewSubOffice.setText(R.string.select);
        textViewSubOffice.setTag(0);
    }

    private void setOffice(boolean load, int id) {
        List<Detail> list = new ArrayList<>();
        if (load) list = sqLite.getOffice(String.valueOf(id), true);
        if(list.size() > 0) new SpinnerManager(textViewOffice, 3, this, list);
        else textViewOffice.setOnClickListener(null);
        textViewOffice.setText(R.string.select);
        textViewOffice.setTag(0);
    }

    @Override
    public void OnRunningWeb(int progress, int requestCode) {

    }

    @Override
    public void Response(String response, int requestCode) {
        // The server message is shown even on failure; with a false status the form stays open so
        // the user can retry.
        if(requestCode == 1){
            try {
                JSONObject jsonObject = new JSONObject(response);
                Util.show(this, jsonObject.optString("message"));
                if(jsonObject.optBoolean("status")){
                    // The locally stored name is the one the server returns, not the typed text.
                    sqLite.updateName(jsonObject.optString("name"));
                    // On first-time setup (no edit extra) the app goes to DashboardActivity with
                    // the task cleared, so Back cannot return here. In edit mode, finish simply
                    // returns to the caller.
                    if(!edit) {
                        Intent intent = new Intent(this, DashboardActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    finish();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_left);
                }
            } catch (JSONException e) {
                Util.show(this, e.getMessage());
            }
        }else if(requestCode == 2){
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Levels are replayed from top to bottom because each onSelectSpinner call resets
                // all levels below it, and a parent set later would wipe a child already set. Zero
                // ids are skipped, so that level stays at "select".
                if(jsonObject.optBoolean("status")){
                    // getJSONObject, getString and getInt throw on a missing key. This stops the
                    // fill part-way: levels set so far stay, and the exception message is shown.
                    JSONObject jo = jsonObject.getJSONObject("user");
                    editTextName.setText(jo.getString("userName"));
                    int cid = jo.getInt("category_id");
                    if(cid > 0) onSelectSpinner(1, jo.getString("categoryName"), cid);
                    int scid = jo.getInt("subcategory_id");
                    if(scid > 0) onSelectSpinner(2, jo.getString("subcategoryName"), scid);
                    int oid = jo.getInt("office_id");
                    if(oid > 0) onSelectSpinner(3, jo.getString("officeName"), oid);
                    int soid = jo.getInt("suboffice_id");
                    if(soid > 0) onSelectSpinner(4, jo.getString("subofficeName"), soid);
                    int pid = jo.getInt("place_id");
                    if(pid > 0) onSelectSpinner(5, jo.getString("placeName"), pid);
                    int spid = jo.getInt("subplace_id");
                    if(spid > 0) onSelectSpinner(6, jo.getString("subplaceName"), spid);
                }
            } catch (JSONException e) {
                Util.show(this, e.getMessage());
            }
        }
    }
}
