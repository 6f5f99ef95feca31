/*
 * Signs in to the dashboard, then checks browsing down the levels, searching, and filtering
 * against AppTest's example organisation. Screens open through next, which waits for the started
 * intent and builds that activity. Grids and lists are read by binding their rows through the
 * adapters. A filter takes effect only when apply hands FilterActivity's result back to its caller
 * through returnResult. Every test signs in as the same number, so each count it asserts comes
 * from that login's view of the data.
 */
package com.selretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.material.tabs.TabLayout;
import com.selretro.core.Detail;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class BrowseSearchFilterTest extends AppTest {

    /** Names and counts of a grid's cells. */
    private static List<String> cells(GridView grid) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = row(grid, i);
            // Each cell reads as its name and then its count, such as "North Zone 5", so a whole
            // grid can be compared with one list.
            cells.add(text(cell, R.id.textViewDetail) + " " + text(cell, R.id.textViewCount));
        }
        return cells;
    }

    private static DetailActivity open(Activity from, int cell) {
        // Taps the cell at this index; next fails unless the screen started is a DetailActivity.
        row(from.findViewById(R.id.gridView), cell).performClick();
        return next(from, DetailActivity.class);
    }

    /** Names of the items a list shows, with a check mark for checked filter items. */
    private static List<String> items(AbsListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Detail items are read from the adapter's item, with "+" in front when checked (for
            // example "+East Zone"). Any other row is bound, and its name view is read.
            items.add(item instanceof Detail ? (((Detail) item).isCheck() ? "+" : "") + ((Detail) item).getName() : text(row(list, i), R.id.textViewName));
        }
        return items;
    }

    private SearchActivity openSearch() {
        // Search is reached from the dashboard's menu, so a new sign-in has to land on the
        // dashboard first.
        return openSearch(signIn("9000000001", DashboardActivity.class));
    }

    private static FilterActivity openFilter(Activity from) {
        shadowOf(from).clickMenuItem(R.id.itemFilter);
        return next(from, FilterActivity.class);
    }

    private static void apply(Activity from, FilterActivity filter) {
        // The tap only sets FilterActivity's result. returnResult then delivers it to the calling
        // screen, and without that step the caller's list stays as it was.
        filter.findViewById(R.id.textViewApply).performClick();
        returnResult(from, filter);
    }

    @Test
    public void browseGoesFiveLevelsDeepWithCountsAndEmptyLevels() {
        DashboardActivity dashboard = signIn("9000000001", DashboardActivity.class);
        // Administration holds 0 contacts, which is the empty level that is opened at the end of
        // this test.
        assertEquals(List.of("Transmission 6", "Distribution 3", "Administration 0"), cells(dashboard.findViewById(R.id.gridView)));
        DetailActivity detail = open(dashboard, 0);
        assertEquals("Transmission", detail.getTitle());
        TabLayout tabs = detail.findViewById(R.id.tabLayout);
        assertEquals("Contacts", tabs.getTabAt(0).getText());
        assertEquals("Zone/Office", tabs.getTabAt(1).getText());
        assertEquals("Total Contacts : 6", text(detail, R.id.textViewTotal));
        assertEquals(List.of("North Zone 5", "South Zone 1"), cells(detail.findViewById(R.id.gridView)));
        // Recreating the activity from the same intent, as a rotation would, must keep the total
        // it shows.
        DetailActivity rotated = Robolectric.buildActivity(DetailActivity.class, detail.getIntent()).setup().recreate().get();
        assertEquals("Total Contacts : 6", text(rotated, R.id.textViewTotal));
        String[] titles = {"Circle/Section", "Division", "Sub Division", "Section"};
        // Each pass opens the first cell of the level shown, going from Zone/Office down to
        // Section. The second tab names the level below the one opened.
        for (String title : titles) {
            detail = open(detail, 0);
            assertEquals(title, ((TabLayout) detail.findViewById(R.id.tabLayout)).getTabAt(1).getText());
        }
        assertEquals("Total Contacts : 2", text(detail, R.id.textViewTotal));
        assertEquals(List.of("Section A1-1-a 1"), cells(detail.findViewById(R.id.gridView)));
        // Section is the deepest level, so tapping its cell must start no activity.
        row(detail.findViewById(R.id.gridView), 0).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());

        DetailActivity administration = open(dashboard, 2);
        assertTrue(administration.findViewById(R.id.linearLayoutEmpty).getVisibility() == View.VISIBLE);
        assertEquals("No Zone/Office", text(administration, R.id.textViewMessage));
    }

    @Test
    public void searchMatchesNameNumberDesignationAndLevelsIgnoringCase() {
        SearchActivity search = openSearch();
        // All 10 contacts show before any query. Matching ignores case, so the lower-case "circle
        // a" still finds the four under that circle.
        assertEquals("Total Contacts : 10", text(search, R.id.textViewTotal));
        SearchView searchView = (SearchView) actionView(search, R.id.itemSearchBox);
        searchView.setQuery("circle a", false);
        assertEquals(List.of("BIMAL SEN", "CHITRA IYER", "DEEPAK NAIR", "ESHA GUPTA"), items(search.findViewById(R.id.listView)));
        assertEquals("Total Contacts : 4", text(search, R.id.textViewTotal));
        // A full mobile number matches only its owner.
        searchView.setQuery("9000000010", false);
        assertEquals(List.of("ISHA PAUL"), items(search.findViewById(R.id.listView)));
        // "sdo" matches only by designation.
        searchView.setQuery("sdo", false);
        assertEquals(List.of("FARHAN ALI"), items(search.findViewById(R.id.listView)));

    }

    @Test
    public void searchWithinALevelsContacts() {
        DetailActivity detail = open(signIn("9000000001", DashboardActivity.class), 0);
        ((SearchView) actionView(detail, R.id.itemSearchBox)).setQuery("SOUTH", false);
        assertEquals(List.of("ISHA PAUL"), items(detail.findViewById(R.id.listView)));
        assertEquals("Total Contacts : 1", text(detail, R.id.textViewTotal));
    }

    @Test
    public void filterByALevelsItemsNarrowsTheLevelsBelowAndTheList() {
        SearchActivity search = openSearch();
        FilterActivity filter = openFilter(search);
        ListView parents = filter.findViewById(R.id.listViewParent1);
        ListView children = filter.findViewById(R.id.listViewChild);
        // The search screen offers all seven levels. Before any tap, the child list already holds
        // six items.
        assertEquals(List.of("Designation", "Department", "Zone/Office", "Circle/Section", "Division", "Sub Division", "Section"), items(parents));
        assertEquals(6, children.getAdapter().getCount());
        // Tapping a parent loads its items: Zone/Office has four.
        row(parents, 2).performClick();
        assertEquals(List.of("East Zone", "Head Office", "North Zone", "South Zone"), items(children));
        row(parents, 1).performClick();
        // Checking one department raises Department's count to 1, and Zone/Office then offers only
        // the two zones under that department.
        row(children, 1).performClick();
        assertEquals("1", text(row(parents, 1), R.id.textViewCount));
        row(parents, 2).performClick();
        assertEquals(List.of("East Zone", "Head Office"), items(children));
        ((androidx.appcompat.widget.SearchView) filter.findViewById(R.id.searchView)).setQuery("head", false);
        assertEquals(List.of("Head Office"), items(children));
        apply(search, filter);
        // Three contacts match, and the label reads "Filtered" because the choice was made by
        // hand.
        assertEquals("Total Contacts : 3", text(search, R.id.textViewTotal));
        assertEquals("Filtered", text(search, R.id.textViewFilter));
    }

    @Test
    public void filterFromALevelOffersOnlyTheLevelsBelowIt() {
        DetailActivity detail = open(signIn("9000000001", DashboardActivity.class), 0);
        FilterActivity filter = openFilter(detail);
        ListView parents = filter.findViewById(R.id.listViewParent1);
        ListView children = filter.findViewById(R.id.listViewChild);
        // Opened from a department's level, Department is left out and Zone/Office follows
        // Designation. Its children are only that department's two zones.
        assertEquals(List.of("Designation", "Zone/Office", "Circle/Section", "Division", "Sub Division", "Section"), items(parents));
        row(parents, 1).performClick();
        assertEquals(List.of("North Zone", "South Zone"), items(children));
        row(children, 1).performClick();
        apply(detail, filter);
        // One zone checked leaves that zone's single contact.
        assertEquals("Total Contacts : 1", text(detail, R.id.textViewTotal));
        assertEquals("Filtered", text(detail, R.id.textViewFilter));
    }

    @Test
    public void quickFilterShowsItsLevelWithTheChecksItStored() {
        SearchActivity search = openSearch();
        FilterActivity filter = openFilter(search);
        ListView quick = filter.findViewById(R.id.listViewParent2);
        // The first stored quick filter shows its name followed by its level in brackets.
        assertEquals("CE [Zone]", items(quick).get(0));
        row(quick, 0).performClick();
        // Tapping the quick filter opens its level with its stored checks already applied: three
        // zones are checked and Head Office is not.
        assertEquals(List.of("+East Zone", "Head Office", "+North Zone", "+South Zone"), items(filter.findViewById(R.id.listViewChild)));
        apply(search, filter);
        // Applying leaves one contact, and the label shows the quick filter's name instead of
        // "Filtered".
        assertEquals(List.of("ASHA RAO"), items(search.findViewById(R.id.listView)));
        assertEquals("CE [Zone]", text(search, R.id.textViewFilter));
    }

    @Test
    public void clearUnchecksEveryLevel() {
        SearchActivity search = openSearch();
        FilterActivity filter = openFilter(search);
        ListView parents = filter.findViewById(R.id.listViewParent1);
        // The fourth quick filter checks two items under Designation, so that level's count reads
        // 2.
        row(filter.findViewById(R.id.listViewParent2), 3).performClick();
        assertEquals("2", text(row(parents, 0), R.id.textViewCount));
        filter.findViewById(R.id.textViewClear).performClick();
        // After Clear, every level's count is 0 and no child item carries a check mark.
        for (int i = 0; i < parents.getAdapter().getCount(); i++) assertEquals("0", text(row(parents, i), R.id.textViewCount));
        assertFalse(String.join("", items(filter.findViewById(R.id.listViewChild))).contains("+"));
        apply(search, filter);
        // Applying the cleared filter brings back all 10 contacts and the "No Filter" label.
        assertEquals("Total Contacts : 10", text(search, R.id.textViewTotal));
        assertEquals("No Filter", text(search, R.id.textViewFilter));
    }
}
