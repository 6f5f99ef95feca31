/*
 * Shows one level of a drill-down hierarchy in a grid, picking the level from how many ids are in
 * the comma-separated path it was created with. onCreateView splits that path, asks SqLite for the
 * entries under its last id and sets the empty-state messages for that level. A click appends the
 * item's id to the path and opens DetailActivity with it, so the next screen's path is one id
 * longer.
 */
package com.selretro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selretro.core.Detail;
import com.selretro.core.DetailAdapter;
import com.selretro.core.SqLite;

import java.util.Locale;

public class DetailFragment extends Fragment implements DetailAdapter.OnDetailClickListener {
    private String ids;
    private Context context;

    /**
     * Creates a fragment for the given comma-separated id path.
     * @param ids comma-separated ids
     * @return new DetailFragment
     */
    static DetailFragment newInstance(String ids) {
        // The id path goes into the arguments bundle so onCreateView can read it back after the
        // fragment is recreated.
        Bundle args = new Bundle();
        args.putString("ids", ids);
        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public DetailFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);

        // Kept for onDetailClick, which builds the intent from it and later casts it to
        // AppCompatActivity for the transition.
        context = getActivity();
        // A missing argument gives "", and "".split(",") yields one empty element, so it takes the
        // first case with an empty id.
        ids = getArguments().getString("ids", "");

        GridView gridView = view.findViewById(R.id.gridView);
        LinearLayout linearLayoutEmpty = view.findViewById(R.id.linearLayoutEmpty);
        TextView textViewMessage = view.findViewById(R.id.textViewMessage);
        TextView textViewMessageDetail = view.findViewById(R.id.textViewMessageDetail);

        SqLite db = new SqLite(getActivity());
        // The element count selects the level and the last element is the parent id to query, e.g.
        // "3,7" gives length 2 and queries getOffice("7").
        final String[] aryIds = ids.split(",");
        DetailAdapter detailAdapter = null;
        // A path of more than five ids matches no case, leaving the adapter null, so the grid
        // shows only the empty view with the layout's default texts.
        switch (aryIds.length) {
            case 1: // zone - office
                detailAdapter = new DetailAdapter(db.getSubCategory(aryIds[0], false), getActivity(), this, aryIds.length, ids);
                textViewMessage.setText(R.string.zone_office_error_message);
                textViewMessageDetail.setText(R.string.zone_office_error_message_detail);
                break;
            case 2: // circle - section
                detailAdapter = new DetailAdapter(db.getOffice(aryIds[1], false), getActivity(), this, aryIds.length, ids);
                textViewMessage.setText(R.string.circle_section_error_message);
                textViewMessageDetail.setText(R.string.circle_section_error_message_detail);
                break;
            case 3: // division
                detailAdapter = new DetailAdapter(db.getSubOffice(aryIds[2], false), getActivity(), this, aryIds.length, ids);
                textViewMessage.setText(R.string.division_error_message);
                textViewMessageDetail.setText(R.string.division_error_message_detail);
                break;
            case 4: // sub division
                detailAdapter = new DetailAdapter(db.getPlace(aryIds[3], false), getActivity(), this, aryIds.length, ids);
                textViewMessage.setText(R.string.sub_division_error_message);
                textViewMessageDetail.setText(R.string.sub_division_error_message_detail);
                break;
            case 5: // section
                detailAdapter = new DetailAdapter(db.getSubPlace(aryIds[4], false), getActivity(), this, aryIds.length, ids);
                textViewMessage.setText(R.string.section_error_message);
                textViewMessageDetail.setText(R.string.section_error_message_detail);
                break;
        }
        gridView.setAdapter(detailAdapter);
        // Set after the adapter so an empty query result shows the level-specific messages chosen
        // above.
        gridView.setEmptyView(linearLayoutEmpty);
        return view;
    }

    @Override
    public void onDetailClick(Detail detail, int index) {
        // Only indexes below 5 open a deeper screen, which stops the drill-down once the path
        // could exceed the five handled cases.
        if(index < 5) {
            Intent intent = new Intent(context, DetailActivity.class);
            // Builds the child path, e.g. ids "3,7" and detail id 12 give "3,7,12".
            intent.putExtra("ids", String.format(Locale.getDefault(), "%s,%d", ids, detail.getId()));
            intent.putExtra("detail", detail);
            startActivity(intent);
            ((AppCompatActivity)context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_left);
        }
    }
}
