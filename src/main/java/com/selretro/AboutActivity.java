/*
 * Shows a contact screen with a back-arrow toolbar. Two rows start a call to a contact number, one
 * row starts an email, and a text view shows the web address underlined and made tappable. Each
 * tap reads its string resource at click time and passes it, with this activity, to the Util
 * helpers.
 */
package com.selretro;

import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selretro.core.Util;

import java.util.Objects;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks up that theme's
        // attributes.
        setTheme(R.style.CompanyAppTheme);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);


        LinearLayout linearLayout = findViewById(R.id.linearLayoutCall1);
        linearLayout.setOnClickListener(v -> Util.call(getString(R.string.company_contact1),AboutActivity.this));

        LinearLayout linearLayout1 = findViewById(R.id.linearLayoutCall2);
        linearLayout1.setOnClickListener(v ->  Util.call(getString(R.string.company_contact2),AboutActivity.this));

        LinearLayout linearLayout2 = findViewById(R.id.linearLayoutEmail);
        linearLayout2.setOnClickListener(v -> Util.email(getString(R.string.contact_infledge_com), AboutActivity.this));

        TextView textViewWeb          = findViewById(R.id.textViewWeb);
        // Util.html renders the <u> tag so the address appears underlined, and Linkify then scans
        // that text and makes any address, number or URL in it clickable.
        textViewWeb.setText(Util.html("<u>" + getString(R.string.www_infledge_com) + "</u>"));
        Linkify.addLinks(textViewWeb, Linkify.ALL);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts exactly like the back button.
        onBackPressed();
        return true;
    }
}
