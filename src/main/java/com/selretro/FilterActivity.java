/*
 * Runs a filter screen with three lists: filter levels on the left, the selectable values of the
 * opened level in a child list, and a second parent list built from SqLite's advance-filter
 * entries. The optional "ids" extra is a comma-separated prefix of levels that are already fixed.
 * Its part count decides which levels are offered, and which fixed id feeds each level's query.
 * Opening a level in onParentClick walks down the chain from the first unfixed level, turning each
 * level's checked or unchecked ids into the argument for the next query. Apply finishes with
 * RESULT_OK and back finishes with RESULT_CANCELED; both result Intents carry no extras.
 */
package com.selretro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.selretro.core.Detail;
import com.selretro.core.SqLite;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Receives parent-row clicks through onParentClick and child-row clicks through onDetailClick,
 * because it passes itself as both listeners to every adapter it builds.
 */
@SuppressWarnings({"ConstantConditions"})
public class FilterActivity extends AppCompatActivity implements ParentAdapter.OnParentClickListener
        , ChildAdapter.OnChildClickListener {
    // The "ids" extra split on commas, or empty when there is no extra; for "12,34" it is
    // ["12","34"]. Its length is the number of fixed levels, and idParts[k] is used as the query
    // argument only when the length is exactly k+1.
    private String[] idParts;
    // The raw "ids" extra, set to "" when the extra is absent; the empty check in onCreate uses it
    // to offer every level.
    private String ids;
    private ParentAdapter parentAdapter;
    // Stays null until a level row is opened, and is set back to null on every parent click, so
    // search typing is ignored until a new child list exists.
    private ChildAdapter childAdapter = null;
    // Shows childAdapter; a null adapter leaves it empty.
    private ListView listViewChild;
    // Created in onCreate before any list is built; every list's rows, and every filter change, go
    // through this object.
    private SqLite sqLite;
    // Its adapter is replaced, not updated, by each setAdvanceFilter call.
    private ListView listViewParent2;

    // Any tick in the child list resets the advance-filter state, then redraws the parent list and
    // rebuilds the advance list so both show the new state.
    @Override
    public void onDetailClick(Detail detail, int type) {
        sqLite.clearAdvanceFilter();
        parentAdapter.notifyDataSetChanged();
        setAdvanceFilter();
    }

    // The order matters here: sqLite, both adapters and the views must all exist before the first
    // setAdvanceFilter and onParentClick calls at the end.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // requireNonNull throws if there is no action bar; setSupportActionBar just above provides
        // one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Without the extra, split is avoided, so idParts has length 0 rather than one empty part.
        if (getIntent().hasExtra("ids")) {
            ids = getIntent().getStringExtra("ids");
            idParts = ids.split(",");
        } else {
            ids = "";
            idParts = new String[0];
        }

        ListView listViewParent = findViewById(R.id.listViewParent1);
        listViewParent2 = findViewById(R.id.listViewParent2);
        listViewChild = findViewById(R.id.listViewChild);
        SearchView searchView = findViewById(R.id.searchView);
        // Expands the search field at once, then clears its focus so the screen does not open with
        // the field focused.
        searchView.onActionViewExpanded();
        searchView.clearFocus();

        // The query only narrows the current child list; nothing here touches SqLite.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchView.clearFocus();
                // Returning false leaves any default submit handling to the SearchView after focus
                // is dropped.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The null check covers the time before any level is opened and the quick-filter
                // branch of onParentClick, which leaves childAdapter null.
                if (childAdapter != null) {
                    childAdapter.filter(s);
                }
                return false;
            }
        });

        List<Detail> parentList = new ArrayList<>();

        sqLite = new SqLite(this);
        // Designation, id 1, is always the first row. It is kept in a variable so onCreate can
        // open it at once.
        Detail designation = new Detail(1, getString(R.string.designation), false);
        parentList.add(designation);
        // Level ids 2 to 7 form a chain. With n fixed parts, levels 2 through n+1 are left out, so
        // the list starts at id n+2. For "12,34", n is 2 and the list holds 4, 5, 6 and 7. Six or
        // more parts match no case, so only designation is shown.
        if (ids.equals("")) {
            parentList.add(new Detail(2, getString(R.string.department), false));
            parentList.add(new Detail(3, getString(R.string.zone_office), false));
            parentList.add(new Detail(4, getString(R.string.circle_section), false));
            parentList.add(new Detail(5, getString(R.string.division), false));
            parentList.add(new Detail(6, getString(R.string.sub_division), false));
            parentList.add(new Detail(7, getString(R.string.section), false));

        } else {
            switch (idParts.length) {
                case 1:
                    parentList.add(new Detail(3, getString(R.string.zone_office), false));
                    parentList.add(new Detail(4, getString(R.string.circle_section), false));
                    parentList.add(new Detail(5, getString(R.string.division), false));
                    parentList.add(new Detail(6, getString(R.string.sub_division), false));
                    parentList.add(new Detail(7, getString(R.string.section), false));
                    break;
                case 2:
                    parentList.add(new Detail(4, getString(R.string.circle_section), false));
                    parentList.add(new Detail(5, getString(R.string.division), false));
                    parentList.add(new Detail(6, getString(R.string.sub_division), false));
                    parentList.add(new Detail(7, getString(R.string.section), false));
                    break;
                case 3:
                    parentList.add(new Detail(5, getString(R.string.division), false));
                    parentList.add(new Detail(6, getString(R.string.sub_division), false));
                    parentList.add(new Detail(7, getString(R.string.section), false));
                    break;
                case 4:
                    parentList.add(new Detail(6, getString(R.string.sub_division), false));
                    parentList.add(new Detail(7, getString(R.string.section), false));
                    break;
                case 5:
                    parentList.add(new Detail(7, getString(R.string.section), false));
                    break;
            }

        }

        // The main parent list is built with the last flag true; the advance list in
        // setAdvanceFilter uses false.
        parentAdapter = new ParentAdapter(parentList, this, this, true);
        listViewParent.setAdapter(parentAdapter);

        // Needs sqLite and listViewParent2, both set above.
        setAdvanceFilter();

        // Opens the designation values on start by calling the click handler directly, as though
        // the first row had been tapped.
        onParentClick(designation, true);

        // Apply returns an empty OK result.
        findViewById(R.id.textViewApply).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent());
            finish();
        });

        // Clear wipes every filter through SqLite and points the parent adapter back at id 1, the
        // designation row.
        findViewById(R.id.textViewClear).setOnClickListener(v -> {
            sqLite.clearAllFilter();
            parentAdapter.setId(1);
        });
    }

    // Builds a new ParentAdapter from getAdvanceFilter, passing the fixed-part count, so its rows
    // can change with how many levels the caller fixed. It runs at start, after each child tick
    // and after each parent click.
    private void setAdvanceFilter() {
        listViewParent2.setAdapter(new ParentAdapter(sqLite.getAdvanceFilter(idParts.length), this, this, false));
    }

    // Finishes with RESULT_CANCELED and an empty Intent.
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    // With onDetail true, the row's id (1 to 7) picks which level's values to load into the child
    // list. With onDetail false, ids 8 to 15 apply a quick filter instead and leave the child list
    // empty. Ids that match no case also leave it empty.
    @Override
    public void onParentClick(Detail detail, boolean onDetail) {
        // Reset first, so any branch that builds no adapter clears the child list and stops search
        // filtering.
        childAdapter = null;
        if (onDetail) {
            switch (detail.getId()) {
                case 1:
                    // Designation and department lists take no parent ids.
                    childAdapter = new ChildAdapter(sqLite.getDesignation(true), this, this, detail.getId());
                    break;
                case 2:
                    childAdapter = new ChildAdapter(sqLite.getCategory(true), this, this, detail.getId());
                    break;
                case 3:
                    // With no fixed parts, the argument is the checked category ids joined by
                    // commas: if 2 and 5 are checked, "2,5". With exactly one part, idParts[0] is
                    // used instead. This level has no fallback when nothing is checked, so "" is
                    // passed.
                    StringBuilder idSelected = new StringBuilder();
                    if (idParts.length < 1) {
                        for (Detail detail1 : sqLite.getCategory(true)) {
                            if (detail1.isCheck()) {
                                if (!idSelected.toString().equals("")) {
                                    idSelected.append(",");
                                }
                                idSelected.append(detail1.getId());
                            }
                        }
                    }
                    childAdapter = new ChildAdapter(sqLite.getSubCategory(
                            (idParts.length == 1) ? idParts[0] : idSelected.toString(),
                            true),
                            this, this, detail.getId());
                    break;
                case 4:
                    // From here on each level uses the same cascade. Each level above the target
                    // is read and split into checked and unchecked ids. The next query gets the
                    // checked ids if there are any. Otherwise it gets every unchecked id, which
                    // means the whole level, and it gets "99999" only when the level has no rows.
                    // Example: categories 1, 2, 3 with 2 checked give "2"; with none checked they
                    // give "1,2,3".
                    StringBuilder idSelected2 = new StringBuilder();
                    StringBuilder idWithOutSelected2 = new StringBuilder();
                    // Levels covered by idParts are skipped. The sub-category scan is needed only
                    // with fewer than two parts, and the category scan only with none.
                    if (idParts.length < 2) {
                        if (idParts.length < 1) {
                            for (Detail detail1 : sqLite.getCategory(true)) {
                                if (detail1.isCheck()) {
                                    if (!idSelected2.toString().equals("")) {
                                        idSelected2.append(",");
                                    }
                                    idSelected2.append(detail1.getId());
                                } else {
                                    if (!idWithOutSelected2.toString().equals("")) {
                                        idWithOutSelected2.append(",");
                                    }
                                    idWithOutSelected2.append(detail1.getId());
                                }
                            }
                        }
                        // With exactly one part, idParts[0] replaces the category scan result as
                        // the sub-category parent.
                        List<Detail> subCategoryList2 = sqLite.getSubCategory(
                                idParts.length == 1 ? idParts[0] :
                                        ((idSelected2.toString().equals("")) ? ((
                                                idWithOutSelected2.toString().equals("")) ? "99999" :
                                                idWithOutSelected2.toString()) :
                                                idSelected2.toString()),
                                true);
                        // Both builders must be emptied before the sub-category scan. Otherwise
                        // category ids would be mixed into the office query argument.
                        idSelected2 = new StringBuilder();
                        idWithOutSelected2 = new StringBuilder();
                        for (Detail detail1 : subCategoryList2) {
                            if (detail1.isCheck()) {
                                if (!idSelected2.toString().equals("")) {
                                    idSelected2.append(",");
                                }
                                idSelected2.append(detail1.getId());
                            } else {
                                if (!idWithOutSelected2.toString().equals("")) {
                                    idWithOutSelected2.append(",");
                                }
                                idWithOutSelected2.append(detail1.getId());
                            }
                        }
                    }
                    // With exactly two parts, idParts[1] is passed directly and the scans above
                    // never ran.
                    childAdapter = new ChildAdapter(sqLite.getOffice(
                            (idParts.length == 2) ? idParts[1] :
                                    ((idSelected2.toString().equals("")) ? ((
                                            idWithOutSelected2.toString().equals("")) ? "99999" :
                                            idWithOutSelected2.toString()) :
                                            idSelected2.toString()),
                            true)
                            , this, this, detail.getId());
                    break;
                // The same cascade goes one level deeper: category, sub-category, office, then
                // sub-office values. Each guard idParts.length < k skips levels that are already
                // fixed. The fixed part is used in the first query that does run. With "7,8", both
                // the category and sub-category steps are skipped, getOffice gets "8", the offices
                // are scanned, and getSubOffice gets the checked office ids.
                case 5:
                    StringBuilder idSelected3 = new StringBuilder();
                    StringBuilder idWithOutSelected3 = new StringBuilder();
                    if (idParts.length < 3) {
                        if (idParts.length < 2) {
                            if (idParts.length < 1) {
                                for (Detail detail1 : sqLite.getCategory(true)) {
                                    if (detail1.isCheck()) {
                                        if (!idSelected3.toString().equals("")) {
                                            idSelected3.append(",");
                                        }
                                        idSelected3.append(detail1.getId());
                                    } else {
                                        if (!idWithOutSelected3.toString().equals("")) {
                                            idWithOutSelected3.append(",");
                                        }
                                        idWithOutSelected3.append(detail1.getId());
                                    }
                                }
                            }
                            List<Detail> subCategoryList3 = sqLite.getSubCategory(
                                    idParts.length == 1 ? idParts[0] :
                                            ((idSelected3.toString().equals("")) ? ((
                                                    idWithOutSelected3.toString().equals("")) ? "99999" :
                                                    idWithOutSelected3.toString()) :
                                                    idSelected3.toString()),
                                    true);
                            // Reset so only sub-category ids reach the office query.
                            idSelected3 = new StringBuilder();
                            idWithOutSelected3 = new StringBuilder();
                            for (Detail detail1 : subCategoryList3) {
                                if (detail1.isCheck()) {
                                    if (!idSelected3.toString().equals("")) {
                                        idSelected3.append(",");
                                    }
                                    idSelected3.append(detail1.getId());
                                } else {
                                    if (!idWithOutSelected3.toString().equals("")) {
                                        idWithOutSelected3.append(",");
                                    }
                                    idWithOutSelected3.append(detail1.getId());
                                }
                            }
                        }
                        // With exactly two parts, this is the first query that runs, with
                        // idParts[1].
                        List<Detail> officeList3 = sqLite.getOffice(
                                idParts.length == 2 ? idParts[1] :
                                        ((idSelected3.toString().equals("")) ? ((
                                                idWithOutSelected3.toString().equals("")) ? "99999" :
                                                idWithOutSelected3.toString()) :
                                                idSelected3.toString()),
                                true);
                        // Reset so only office ids reach the sub-office query.
                        idSelected3 = new StringBuilder();
                        idWithOutSelected3 = new StringBuilder();
                        for (Detail detail1 : officeList3) {
                            if (detail1.isCheck()) {
                                if (!idSelected3.toString().equals("")) {
                                    idSelected3.append(",");
                                }
                                idSelected3.append(detail1.getId());
                            } else {
                                if (!idWithOutSelected3.toString().equals("")) {
                                    idWithOutSelected3.append(",");
                                }
                                idWithOutSelected3.append(detail1.getId());
                            }
                        }
                    }
                    // With three parts, every scan is skipped and idParts[2] goes straight to
                    // getSubOffice.
                    childAdapter = new ChildAdapter(sqLite.getSubOffice(
                            (idParts.length == 3) ? idParts[2] :
                                    ((idSelected3.toString().equals("")) ? ((
                                            idWithOutSelected3.toString().equals("")) ? "99999" :
                                            idWithOutSelected3.toString()) :
                                            idSelected3.toString()),
                            true)
                            , this, this, detail.getId());
                    break;
                // Four levels sit above place here, so up to four fixed parts cut the chain short.
                // With four parts, only getPlace(idParts[3]) runs.
                case 6:
                    StringBuilder idSelected4 = new StringBuilder();
                    StringBuilder idWithOutSelected4 = new StringBuilder();

                    if (idParts.length < 4) {
                        if (idParts.length < 3) {
                            if (idParts.length < 2) {
                                if (idParts.length < 1) {
                                    for (Detail detail1 : sqLite.getCategory(true)) {
                                        if (detail1.isCheck()) {
                                            if (!idSelected4.toString().equals("")) {
                                                idSelected4.append(",");
                                            }
                                            idSelected4.append(detail1.getId());
                                        } else {
                                            if (!idWithOutSelected4.toString().equals("")) {
                                                idWithOutSelected4.append(",");
                                            }
                                            idWithOutSelected4.append(detail1.getId());
                                        }
                                    }
                                }
                                List<Detail> subCategoryList4 = sqLite.getSubCategory(
                                        idParts.length == 1 ? idParts[0] :
                                                ((idSelected4.toString().equals("")) ? ((
                                                        idWithOutSelected4.toString().equals("")) ? "99999" :
                                                        idWithOutSelected4.toString()) :
                                                        idSelected4.toString()),
                                        true);
                                // Reset so only sub-category ids reach the office query.
                                idSelected4 = new StringBuilder();
                                idWithOutSelected4 = new StringBuilder();
                                for (Detail detail1 : subCategoryList4) {
                                    if (detail1.isCheck()) {
                                        if (!idSelected4.toString().equals("")) {
                                            idSelected4.append(",");
                                        }
                                        idSelected4.append(detail1.getId());
                                    } else {
                                        if (!idWithOutSelected4.toString().equals("")) {
                                            idWithOutSelected4.append(",");
                                        }
                                        idWithOutSelected4.append(detail1.getId());
                                    }
                                }
                            }
                            List<Detail> officeList4 = sqLite.getOffice(
                                    idParts.length == 2 ? idParts[1] :
                                            ((idSelected4.toString().equals("")) ? ((
                                                    idWithOutSelected4.toString().equals("")) ? "99999" :
                                                    idWithOutSelected4.toString()) :
                                                    idSelected4.toString()),
                                    true);
                            // Reset so only office ids reach the sub-office query.
                            idSelected4 = new StringBuilder();
                            idWithOutSelected4 = new StringBuilder();
                            for (Detail detail1 : officeList4) {
                                if (detail1.isCheck()) {
                                    if (!idSelected4.toString().equals("")) {
                                        idSelected4.append(",");
                                    }
                                    idSelected4.append(detail1.getId());
                                } else {
                                    if (!idWithOutSelected4.toString().equals("")) {
                                        idWithOutSelected4.append(",");
                                    }
                                    idWithOutSelected4.append(detail1.getId());
                                }
                            }
                        }
                        // With exactly three parts, this is the first query that runs, with
                        // idParts[2].
                        List<Detail> subOfficeList4 = sqLite.getSubOffice(
                                idParts.length == 3 ? idParts[2] :
                                        ((idSelected4.toString().equals("")) ? ((
                                                idWithOutSelected4.toString().equals("")) ? "99999" :
                                                idWithOutSelected4.toString()) :
                                                idSelected4.toString()),
                                true);
                        // Reset so only sub-office ids reach the place query.
                        idSelected4 = new StringBuilder();
                        idWithOutSelected4 = new StringBuilder();
                        for (Detail detail1 : subOfficeList4) {
                            if (detail1.isCheck()) {
                                if (!idSelected4.toString().equals("")) {
                                    idSelected4.append(",");
                                }
                                idSelected4.append(detail1.getId());
                            } else {
                                if (!idWithOutSelected4.toString().equals("")) {
                                    idWithOutSelected4.append(",");
                                }
                                idWithOutSelected4.append(detail1.getId());
                            }
                        }
                    }
                    // The place query gets idParts[3] when four parts are fixed, else the
                    // sub-office cascade result.
                    childAdapter = new ChildAdapter(sqLite.getPlace(
                            (idParts.length == 4) ? idParts[3] :
                                    ((idSelected4.toString().equals("")) ? ((
                                            idWithOutSelected4.toString().equals("")) ? "99999" :
                                            idWithOutSelected4.toString()) :
                                            idSelected4.toString()),
                            true)
                            , this, this, detail.getId());
                    break;
                // The deepest level. With no fixed parts it makes six queries in turn: category,
                // sub-category, office, sub-office, place, and then sub-place for the child list.
                // Each fixed part removes the first remaining scan.
                case 7:
                    StringBuilder idSelected5 = new StringBuilder();
                    StringBuilder idWithOutSelected5 = new StringBuilder();

                    if (idParts.length < 5) {
                        if (idParts.length < 4) {
                            if (idParts.length < 3) {
                                if (idParts.length < 2) {
                                    if (idParts.length < 1) {
                                        for (Detail detail1 : sqLite.getCategory(true)) {
                                            if (detail1.isCheck()) {
                                                if (!idSelected5.toString().equals("")) {
                                                    idSelected5.append(",");
                                                }
                                                idSelected5.append(detail1.getId());
                                            } else {
                                                if (!idWithOutSelected5.toString().equals("")) {
                                                    idWithOutSelected5.append(",");
                                                }
                                                idWithOutSelected5.append(detail1.getId());
                                            }
                                        }
                                    }
                                    List<Detail> subCategoryList5 = sqLite.getSubCategory(
                                            idParts.length == 1 ? idParts[0] :
                                                    ((idSelected5.toString().equals("")) ? ((
                                                            idWithOutSelected5.toString().equals("")) ? "99999" :
                                                            idWithOutSelected5.toString()) :
                                                            idSelected5.toString()),
                                            true);
                                    // Reset so only sub-category ids reach the office query.
                                    idSelected5 = new StringBuilder();
                                    idWithOutSelected5 = new StringBuilder();
                                    for (Detail detail1 : subCategoryList5) {
                                        if (detail1.isCheck()) {
                                            if (!idSelected5.toString().equals("")) {
                                                idSelected5.append(",");
                                            }
                                            idSelected5.append(detail1.getId());
                                        } else {
                                            if (!idWithOutSelected5.toString().equals("")) {
                                                idWithOutSelected5.append(",");
                                            }
                                            idWithOutSelected5.append(detail1.getId());
                                        }
                                    }
                                }
                                List<Detail> officeList5 = sqLite.getOffice(
                                        idParts.length == 2 ? idParts[1] :
                                                ((idSelected5.toString().equals("")) ? ((
                                                        idWithOutSelected5.toString().equals("")) ? "99999" :
                                                        idWithOutSelected5.toString()) :
                                                        idSelected5.toString()),
                                        true);
                                // Reset so only office ids reach the sub-office query.
                                idSelected5 = new StringBuilder();
                                idWithOutSelected5 = new StringBuilder();
                                for (Detail detail1 : officeList5) {
                                    if (detail1.isCheck()) {
                                        if (!idSelected5.toString().equals("")) {
                                            idSelected5.append(",");
                                        }
                                        idSelected5.append(detail1.getId());
                                    } else {
                                        if (!idWithOutSelected5.toString().equals("")) {
                                            idWithOutSelected5.append(",");
                                        }
                                        idWithOutSelected5.append(detail1.getId());
                                    }
                                }
                            }
                            List<Detail> subOfficeList5 = sqLite.getSubOffice(
                                    idParts.length == 3 ? idParts[2] :
                                            ((idSelected5.toString().equals("")) ? ((
                                                    idWithOutSelected5.toString().equals("")) ? "99999" :
                                                    idWithOutSelected5.toString()) :
                                                    idSelected5.toString()),
                                    true);
                            // Reset so only sub-office ids reach the place query.
                            idSelected5 = new StringBuilder();
                            idWithOutSelected5 = new StringBuilder();
                            for (Detail detail1 : subOfficeList5) {
                                if (detail1.isCheck()) {
                                    if (!idSelected5.toString().equals("")) {
                                        idSelected5.append(",");
                                    }
                                    idSelected5.append(detail1.getId());
                                } else {
                                    if (!idWithOutSelected5.toString().equals("")) {
                                        idWithOutSelected5.append(",");
                                    }
                                    idWithOutSelected5.append(detail1.getId());
                                }
                            }
                        }
                        // With exactly four parts, this is the first query that runs, with
                        // idParts[3].
                        List<Detail> placeList5 = sqLite.getPlace(
                                idParts.length == 4 ? idParts[3] :
                                        ((idSelected5.toString().equals("")) ? ((
                                                idWithOutSelected5.toString().equals("")) ? "99999" :
                                                idWithOutSelected5.toString()) :
                                                idSelected5.toString()),
                                true);
                        // Reset so only place ids reach the sub-place query.
                        idSelected5 = new StringBuilder();
                        idWithOutSelected5 = new StringBuilder();
                        for (Detail detail1 : placeList5) {
                            if (detail1.isCheck()) {
                                if (!idSelected5.toString().equals("")) {
                                    idSelected5.append(",");
                                }
                                idSelected5.append(detail1.getId());
                            } else {
                                if (!idWithOutSelected5.toString().equals("")) {
                                    idWithOutSelected5.append(",");
                                }
                                idWithOutSelected5.append(detail1.getId());
                            }
                        }
                    }
                    // With five parts, every scan is skipped and idParts[4] goes straight to
                    // getSubPlace.
                    childAdapter = new ChildAdapter(sqLite.getSubPlace(
                            (idParts.length == 5) ? idParts[4] :
                                    ((idSelected5.toString().equals("")) ? ((
                                            idWithOutSelected5.toString().equals("")) ? "99999" :
                                            idWithOutSelected5.toString()) :
                                            idSelected5.toString()),
                            true)
                            , this, this, detail.getId());
                    break;
            }

        } else {
            // Quick filters use the row's own check state. Ids 8 to 11 call a level filter and
            // move the parent adapter to level 3, 4, 5 or 6. Ids 12 to 15 call
            // allDesignationFilter with a code and move it to 1. No child adapter is built here.
            switch (detail.getId()) {
                case 8:
                    sqLite.zoneFilter(detail.isCheck());
                    parentAdapter.setId(3);
                    break;
                case 9:
                    sqLite.circleFilter(detail.isCheck());
                    parentAdapter.setId(4);
                    break;
                case 10:
                    sqLite.divisionFilter(detail.isCheck());
                    parentAdapter.setId(5);
                    break;
                case 11:
                    sqLite.subDivisionFilter(detail.isCheck());
                    parentAdapter.setId(6);
                    break;
                case 12:
                    sqLite.allDesignationFilter("CE", detail.isCheck());
                    parentAdapter.setId(1);
                    break;
                case 13:
                    sqLite.allDesignationFilter("SE", detail.isCheck());
                    parentAdapter.setId(1);
                    break;
                case 14:
                    sqLite.allDesignationFilter("EE", detail.isCheck());
                    parentAdapter.setId(1);
                    break;
                case 15:
                    sqLite.allDesignationFilter("AE", detail.isCheck());
                    parentAdapter.setId(1);
                    break;
            }
        }

        // After a quick filter, childAdapter is null, which empties the child list.
        listViewChild.setAdapter(childAdapter);

        // Rebuilt after every parent click so changes made through SqLite above show in the
        // advance list.
        setAdvanceFilter();
    }

    // Sends the toolbar up arrow through onBackPressed, so both paths return the same cancelled
    // result.
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
