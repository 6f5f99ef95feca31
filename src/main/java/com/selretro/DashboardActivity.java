/*
 * Main screen after login, with a drawer, a tabbed pager and a toolbar menu that open the app's
 * other screens. On each resume it compares the stored last-update time with a four-hour interval
 * and, if that is exceeded, starts a background synchronize request. Until the reply arrives, the
 * refresh flag stays false, and back, menu and drawer actions only show a wait message. It also
 * reloads both profile pictures and silently checks the app version. Replies to the synchronize
 * (1), logout (2) and version (3) requests all return through Response, told apart by request
 * type, while sync progress arrives through OnRunningWeb.
 */
package com.selretro;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.selretro.core.Data;
import com.selretro.core.Login;
import com.selretro.core.SqLite;
import com.selretro.core.Util;
import com.selretro.core.WebRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity implements WebRequest.WebRequestListener, NavigationView.OnNavigationItemSelectedListener {
    // synchronize interval: 4 hours
    private final long after = 1000 * 60 * 60 * 4L;
    private TextView textViewLastUpdateTime, textViewName, textViewCUG;
    /**
     * refresh is false while a synchronize request is outstanding and gates back, menu and drawer
     * actions; showUpdateMessage says whether the version reply may show a toast.
     */
    private boolean refresh, showUpdateMessage;
    private ImageView imageViewProfile, imageViewHeaderProfile;
    private DrawerLayout drawerLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Starts cleared; updateAPP sets it again for each version request.
        showUpdateMessage = false;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // noinspection ConstantConditions
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        drawerLayout = findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(0);
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mainPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        textViewLastUpdateTime = findViewById(R.id.textViewLastUpdateTime);
        //noinspection ConstantConditions
        ((TextView) findViewById(R.id.textViewVersion)).setText(String.format("Version : %s", "1.21"));
        imageViewProfile = findViewById(R.id.imageViewProfile);
        imageViewProfile.setOnClickListener(v -> openMyProfile());
        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer header has its own profile image, name and number views, separate from the
        // toolbar image, though both images open the user's profile.
        imageViewHeaderProfile = navigationView.getHeaderView(0).findViewById(R.id.imageViewProfile);
        textViewName = navigationView.getHeaderView(0).findViewById(R.id.textViewName);
        textViewCUG = navigationView.getHeaderView(0).findViewById(R.id.textViewCUG);
        imageViewHeaderProfile.setOnClickListener(v -> openMyProfile());
        // Fills the header and the last/next update text from the stored login before any sync
        // runs.
        updateTime();
    }

    private void openMyProfile() {
        Intent intent = new Intent(DashboardActivity.this, ProfileActivity.class);
        intent.putExtra("my", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SqLite sqLite = new SqLite(this);
        Login login = sqLite.getLogin();
        // Example: a last update five hours ago gives 18,000,000 ms, more than the 14,400,000 ms
        // interval, so a sync starts; a login whose updated value is 0 always qualifies.
        if (System.currentTimeMillis() - login.getUpdated() > after) {
            Data data = new Data();
            data.put("ids", sqLite.likedDetail());
            // Request type 1 routes the result to the sync branch of Response, and progress
            // arrives through OnRunningWeb. The likes and dial times travel in "ids", so the reply
            // keeps them. The null message means no blocking progress dialog is shown.
            new WebRequest(DashboardActivity.this, "synchronized", data.toString(), null, 1);
            // Set true again only in Response for request type 1, so navigation stays locked until
            // the server replies.
            refresh = false;
        } else {
            // No sync is needed, so navigation is allowed at once.
            refresh = true;
        }
        // Placeholder and error share the default icon, and both caches are bypassed so a newly
        // changed profile picture shows on every resume instead of a cached copy.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.icon_default)
                .error(R.drawable.icon_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        Glide.with(this).asDrawable().load(Util.getGlideURL("profile/0", this)).apply(requestOptions).into(imageViewProfile);
        Glide.with(this).asDrawable().load(Util.getGlideURL("profile/0", this)).apply(requestOptions).into(imageViewHeaderProfile);
        // Silent check: with false there is no progress dialog and no toast for a negative or
        // unparsable reply.
        updateAPP(false);
    }

    /**
     * Records the flag before sending, because Response reads it for request type 3; a null
     * progress message means no blocking dialog.
     */
    private void updateAPP(boolean show) {
        showUpdateMessage = show;
        new WebRequest(this, "current-app-version/1/21", null, show ? getString(R.string.please_wait) : null, 3);
    }

    private void updateTime() {
        Login login = new SqLite(this).getLogin();
        String last = "N/A", next = "N/A";
        // An updated value of 0 means the app has never synchronized, so both times stay N/A.
        if (login.getUpdated() > 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.getDefault());
            last = simpleDateFormat.format(new Date(login.getUpdated()));
            // Adds the interval and one more second, landing just past the point where onResume's
            // strict greater-than check starts a sync; a last update at 10:00 AM shows a next
            // update at 02:00 PM.
            next = simpleDateFormat.format(new Date(login.getUpdated() + after + 1000));
        }
        textViewName.setText(login.getName());
        textViewCUG.setText(login.getMobile());
        textViewLastUpdateTime.setText(String.format("Last Updated : %s\nNext Update  : %s", last, next));
    }

    @Override
    public void onBackPressed() {
        // The drawer closes first even during a sync; only with the drawer shut does a running
        // sync block leaving the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else if (!refresh) {
            Util.show(this, "Please wait synchronize is running.");
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu, menu);
        menu.findItem(R.id.itemSearch).setVisible(true);
        menu.findItem(R.id.itemCalender).setVisible(true);
        menu.findItem(R.id.itemSync).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a sync runs, every item, including unhandled ones, shows the wait message and
        // falls through to return false.
        if (!refresh) {
            Util.show(this, "Please wait synchronize is running.");
        } else if (item.getItemId() == R.id.itemSearch) {
            Intent intent = new Intent(DashboardActivity.this, SearchActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_left);
            return true;

        } else if (item.getItemId() == R.id.itemCalender) {
            calenderOpen();
            return true;

        } else if (item.getItemId() == R.id.itemSync) {
            syncOpen();
            return true;

        }
        // Unknown item ids return false so the framework can handle them.
        return false;
    }

    private void syncOpen() {
        Intent intent = new Intent(DashboardActivity.this, SynchronizeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_left);
    }

    private void calenderOpen() {
        Intent intent = new Intent(DashboardActivity.this, CalenderActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_left);
    }

    private void aboutOpen() {
        Intent intent = new Intent(DashboardActivity.this, AboutActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_left);
    }

    @Override
    public void Response(String response, int requestType) {
        // On success the JSON goes to Util.updateData. In every case, including a parse failure,
        // refresh is re-enabled and the times are redrawn, so the screen never stays locked after
        // a reply.
        if (requestType == 1) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("status")) {
                    Util.updateData(jsonObject, this);
                } else Util.show(DashboardActivity.this, jsonObject.optString("message"));
            } catch (JSONException e) {
                Util.show(DashboardActivity.this, e.getMessage());
            }
            refresh = true;
            updateTime();
            try {
                // Asks the pager to redraw its pages with the synchronized data; any exception,
                // such as a null adapter, is only logged.
                viewPager.getAdapter().notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestType == 2) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Local logout happens only after the server confirms it; the flags start
                // SplashActivity in a fresh task, so back cannot return to this screen.
                if (jsonObject.optBoolean("status")) {
                    Util.logout(this);
                    Intent intent = new Intent(DashboardActivity.this, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else Util.show(DashboardActivity.this, jsonObject.optString("message"));
            } catch (JSONException e) {
                Util.show(DashboardActivity.this, e.getMessage());
            }
        }
        if (requestType == 3) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("status")) {
                    // getString and getInt throw JSONException when a key is missing, which lands
                    // in the catch below; a force_update value of 1 makes the dialog mandatory.
                    showUpdateDialog(jsonObject.getString("name"), jsonObject.getString("message"), jsonObject.getInt("force_update") == 1, jsonObject.getString("link"));
                } else if (showUpdateMessage)
                    Util.show(this, jsonObject.optString("message"));
            } catch (JSONException e) {
                if (showUpdateMessage)
                    Util.show(this, e.getMessage());
            }
            // Reset after every version reply so a later silent check does not inherit a manual
            // request's flag.
            showUpdateMessage = false;
        }
    }

    private void showUpdateDialog(String versionName, String message, boolean force, String link) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(versionName);
        builder.setMessage(message);
        // A forced update can't be dismissed by back or an outside touch and has no Not Now
        // button, so Download is the only way out.
        builder.setCancelable(!force);
        if (!force)
            builder.setNegativeButton("Not Now", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("Download", (dialog, which) -> {
            // Opens the link through Util.address, then closes this screen.
            Util.address(link, this);
            finish();
        });
        builder.show();
    }

    @Override
    public void OnRunningWeb(int progressCount, int requestType) {
        // Only sync progress is shown, for example "Updating : 40%", and it replaces the
        // last-update text until updateTime restores it in Response.
        if (requestType == 1)
            textViewLastUpdateTime.setText(String.format(Locale.getDefault(), "Updating : %d%%", progressCount));

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Closes the drawer before the refresh check, so a tap during a sync still shuts it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        if (!refresh) {
            Util.show(this, "Please wait synchronize is running.");
        } else {
            switch (item.getItemId()) {
                case R.id.itemProfile:
                    openMyProfile();
                    break;
                case R.id.itemFavorite:
                    // Favorite and resend-dial switch the pager to tabs 1 and 2 instead of opening
                    // a new screen.
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.itemResendDial:
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.itemSync:
                    syncOpen();
                    break;
                case R.id.itemCalender:
                    calenderOpen();
                    break;
                case R.id.itemUpdate:
                    updateAPP(true);
                    break;
                case R.id.itemShare:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    // Share sends plain text naming the app with a store link through the system
                    // chooser.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getString(R.string.app_name) + " from here " + "https://play.google.com/store/apps/details?id=com.selretro");
                    startActivity(Intent.createChooser(sendIntent, "https://play.google.com/store/apps/details?id=com.selretro"));
                    break;
                case R.id.itemLogout:
                    logout();
                    break;
                case R.id.itemAboutUs:
                    aboutOpen();
                    break;
            }
        }


        // Returning false leaves no drawer item marked as selected.
        return false;
    }

    /**
     * Asks for confirmation first; the logout request (type 2) runs only from the positive button
     * and shows a please-wait dialog, and Response handles the outcome.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you sure?");
        builder.setMessage("Want to logout from " + getString(R.string.app_name) + " APP.");
        builder.setPositiveButton("Logout", (dialog, which) -> new WebRequest(DashboardActivity.this,
                "logout", null, getString(R.string.please_wait), 2));
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.show();
    }
}
