/*
 * Lists contacts from the local SQLite store and filters them in two ways. Typing in the toolbar
 * SearchView filters the adapter live. FilterActivity, started with request code 50, applies an
 * advanced filter; on return the list is reloaded from SqLite and the filter description is shown.
 * The "Total Contacts" label is recomputed after each change so it matches the adapter's count.
 */
package com.selretro;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selretro.core.SqLite;
import com.selretro.core.UserAdapter;

import java.util.Locale;
import java.util.Objects;

@SuppressWarnings("FieldCanBeLocal")
public class SearchActivity extends AppCompatActivity
{
    private UserAdapter userAdapter;
    private TextView textViewTotal, textViewFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        ListView listView = findViewById(R.id.listView);
        textViewTotal = findViewById(R.id.textViewTotal);
        textViewFilter = findViewById(R.id.textViewFilter);
        LinearLayout emptyLayout = findViewById(R.id.linearLayoutEmpty);

        // The initial load calls getUser with false as its third argument; the reload after
        // FilterActivity passes true. The empty view appears whenever the adapter has no rows.
        listView.setAdapter(userAdapter = new UserAdapter(new SqLite(this).getUser(null, false, false), this));
        listView.setEmptyView(emptyLayout);
        // Shows the current adapter count, for example "Total Contacts : 12".
        textViewTotal.setText(String.format(Locale.getDefault(), "Total Contacts : %d", userAdapter.getCount()));
        textViewFilter.setText(R.string.no_filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is ignored, so the list is reloaded even when FilterActivity is left
        // with back.
        if (requestCode == 50)
        {
            userAdapter.clear();
            userAdapter.addAll(new SqLite(this).getUser(null, false, true));
            textViewTotal.setText(String.format(Locale.getDefault(), "Total Contacts : %d", userAdapter.getCount()));
            String filterDetail = new SqLite(this).getAdvanceFilterDetail();
            // When SqLite has no filter description, a generic "filtered" label is shown instead.
            textViewFilter.setText(filterDetail == null ? getString(R.string.filtered) : filterDetail);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu, menu);
        // Makes the filter and search items visible in the inflated menu and wires the search box
        // to the adapter.
        menu.findItem(R.id.itemFilter).setVisible(true);
        MenuItem menuItem = menu.findItem(R.id.itemSearchBox);
        menuItem.setVisible(true);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint("Search");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submitting only clears focus, which closes the keyboard. The filtering has
                // already happened on each text change.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Filters on every keystroke, so clearing the text passes an empty query to the
                // adapter. The total is re-read after filtering.
                userAdapter.filter(newText);
                textViewTotal.setText(String.format(Locale.getDefault(), "Total Contacts : %d", userAdapter.getCount()));
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.itemFilter)
        {
            // Request code 50 ties this launch to the reload branch in onActivityResult.
            startActivityForResult(new Intent(this, FilterActivity.class), 50);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_left);
            return true;
        }
        // Returning false leaves any other item to default handling.
        return false;
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
}
