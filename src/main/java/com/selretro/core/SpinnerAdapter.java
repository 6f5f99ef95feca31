/*
 * Backs a searchable pick list of Detail items, drawing each one as a plain TextView. The row
 * whose id matches the selected id is highlighted. filter narrows the visible list by name, setId
 * changes the highlight, and a tap on a row hands its Detail to the listener.
 */
package com.selretro.core;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selretro.R;

import java.util.ArrayList;
import java.util.List;

class SpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final OnSpinnerListener onSpinnerListener;
    /**
     * The list given to the constructor, held by reference; filter clears and refills it, so the
     * caller's list changes too.
     */
    private List<Detail> details;
    /**
     * Copy of the full list taken at construction. filter always reads from it, so earlier
     * filtering never loses items.
     */
    private List<Detail> allDetails = new ArrayList<>();
    private int id;

    /**
     * An empty string restores all items; otherwise items are kept when their name contains the
     * text, ignoring case. filter must not be null, because equals is called on it.
     */
    void filter(String filter) {
        this.details.clear();
        if (filter.equals("")) {
            this.details.addAll(allDetails);
        } else {
            for (final Detail detail : allDetails) {
                if (detail.getName().toLowerCase().contains(filter.toLowerCase())) {
                    this.details.add(detail);
                }
            }
        }
        notifyDataSetChanged();
    }

    SpinnerAdapter(List<Detail> details, Context context, OnSpinnerListener onSpinnerListener) {
        this.allDetails.addAll(details);
        this.details = details;
        this.context = context;
        this.onSpinnerListener = onSpinnerListener;
    }

    /**
     * getView compares each item against this id; the redraw moves the highlight.
     */
    void setId(int id) {
        this.id = id;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Detail getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new TextView is built on every call; convertView is not reused.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final TextView textView = new TextView(this.context);
        final int padding = (int) this.context.getResources().getDimension(R.dimen.dp16);
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        final Detail detail = getItem(position);
        textView.setText(detail.getName());

        textView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
        textView.setTextColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
        // The selected row swaps colours: primary background with white text, instead of white
        // background with primary text.
        if (this.id == detail.getId()) {
            textView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
            textView.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        }

        textView.setOnClickListener(v -> onSpinnerListener.onSpinnerClick(detail));
        return textView;
    }

    interface OnSpinnerListener {
        void onSpinnerClick(Detail detail);
    }
}
