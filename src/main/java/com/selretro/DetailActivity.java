/*
 * Detail screen for one node in a comma-separated id path, with a Contacts tab and a second tab
 * titled by the path's depth. The toolbar's search box and filter item appear only on the Contacts
 * page. Search text is forwarded to the registered OnDetailActivityListener, and returning from
 * FilterActivity calls its onFilterApply.
 */
package com.selretro;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selretro.core.Detail;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DetailActivity extends AppCompatActivity {
    private String ids;
    /**
     * True only while the pager sits on the Contacts page; it decides whether search and filter
     * appear in the menu.
     */
    private boolean visible;

    /**
     * Callback a hosted fragment registers through setOnDetailActivityListener; it stays null
     * until one registers, so both call sites check for it.
     */
    interface OnDetailActivityListener {
        void onTextChange(String text);

        void onFilterApply();
    }

    private OnDetailActivityListener onDetailActivityListener;

    /**
     * Builds exactly two pages up front, Contacts and then the detail page, both from the
     * activity's ids field, so that field must be set before construction.
     */
    private class DetailPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        DetailPagerAdapter(FragmentManager fm, String title) {
            // With this behavior only the fragment currently shown reaches the resumed state.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            titles.add("Contacts");
            fragments.add(ContactsFragment.newInstance(ids));
            titles.add(title);
            fragments.add(DetailFragment.newInstance(ids));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        ids = intent.getStringExtra("ids");
        // The cast expects a Detail under "detail", as DepartmentFragment sends; its name becomes
        // the screen title.
        Detail detail = (Detail) intent.getSerializableExtra("detail");
        setTitle(detail.getName());
        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        String title = "";
        // Path depth picks the second tab's title: "3,7" splits into two parts and gives
        // circle_section, while more than five parts leave the title empty.
        switch (ids.split(",").length) {
            case 1:
                title = getString(R.string.zone_office);
                break;
            case 2:
                title = getString(R.string.circle_section);
                break;
            case 3:
                title = getString(R.string.division);
                break;
            case 4:
                title = getString(R.string.sub_division);
                break;
            case 5:
                title = getString(R.string.section);
                break;
        }
        // The adapter is created after ids is read above, because its constructor uses that field.
        viewPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager(), title));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Recomputed on each scroll callback and the menu rebuilt, so search and filter
                // hide once the pager moves off page 0.
                visible = position == 0;
                invalidateOptionsMenu();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager opens on Contacts, so the menu starts with search and filter shown.
        visible = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu, menu);
        menu.findItem(R.id.itemFilter).setVisible(visible);
        MenuItem menuItem = menu.findItem(R.id.itemSearchBox);
        menuItem.setVisible(visible);
        final SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint("Search");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke is forwarded; without a registered listener, typing does
                // nothing.
                if (onDetailActivityListener != null)
                    onDetailActivityListener.onTextChange(newText);
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 50 matches the filter launch below; onFilterApply runs whatever result
        // FilterActivity returns, including a cancel.
        if (requestCode == 50) {
            if (onDetailActivityListener != null)
                onDetailActivityListener.onFilterApply();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemFilter) {
            Intent intent = new Intent(this, FilterActivity.class);
            intent.putExtra("ids", ids);
            startActivityForResult(intent, 50);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_left);
            return true;
        }
        return false;
    }

    public void setOnDetailActivityListener(OnDetailActivityListener onDetailActivityListener) {
        this.onDetailActivityListener = onDetailActivityListener;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like back.
        onBackPressed();
        return true;
    }
}
