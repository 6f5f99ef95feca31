/*
 * Feeds a list of Detail rows to a list view in one of two modes chosen by the type flag. When
 * type is true, each row shows a count read from SqLite for its id, and the row whose id equals
 * the selected id is coloured. When false, the count is hidden and each row's own check flag picks
 * the colour; a click leaves at most one row checked. Clicks and setId both report the chosen
 * Detail, with the mode, to the OnParentClickListener.
 */
package com.selretro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selretro.core.Detail;
import com.selretro.core.SqLite;

import java.util.List;

public class ParentAdapter extends BaseAdapter {
    private final Context context;
    private final OnParentClickListener onParentClickListener;
    private List<Detail> details;
    private final boolean type;
    private final SqLite sqLite;
    /**
     * Selected id for count mode; it starts at 1, so a row with id 1 is highlighted until another
     * is picked.
     */
    private int id;

    ParentAdapter(List<Detail> details, Context context, OnParentClickListener onParentClickListener, boolean type) {
        this.details = details;
        this.context = context;
        this.onParentClickListener = onParentClickListener;
        id = 1;
        sqLite = new SqLite(context);
        this.type = type;
    }

    /**
     * Redraws, then calls the listener once for every Detail with this id. No match gives no
     * callback, and duplicate ids give one callback each.
     */
    public void setId(int id) {
        this.id = id;
        notifyDataSetChanged();
        for (Detail detail : details) {
            if (detail.getId() == id) {
                onParentClickListener.onParentClick(detail, type);
            }
        }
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
        // Every row reports 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The throwaway FrameLayout supplies layout params without attaching the row.
            convertView = inflater.inflate(R.layout.filter_parent, new FrameLayout(context), false);
            holder = new Holder();
            holder.textViewName = convertView.findViewById(R.id.textViewName);
            holder.textViewCount = convertView.findViewById(R.id.textViewCount);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final Detail item = getItem(position);
        holder.textViewName.setText(item.getName());
        if (type) {
            holder.textViewCount.setVisibility(View.VISIBLE);
            // The count is read from SqLite on every bind, on the thread doing the binding.
            holder.textViewCount.setText(String.valueOf(sqLite.getCount(item.getId())));
            if (id == item.getId()) {
                holder.textViewName.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                holder.textViewCount.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            } else {
                holder.textViewName.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.textViewCount.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
        } else {
            holder.textViewCount.setVisibility(View.GONE);
            if (item.isCheck()) {
                holder.textViewName.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            } else {
                holder.textViewName.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
        }
        // The toggled value is taken before clearing, so clicking an already checked row leaves
        // every row unchecked. Clicking an unchecked row makes it the only checked one. id is
        // updated in both modes.
        convertView.setOnClickListener(v -> {
            id = item.getId();
            if (!type) {
                boolean check = !item.isCheck();
                clearAllCheck();
                item.setCheck(check);
            }
            onParentClickListener.onParentClick(item, type);
            notifyDataSetChanged();
        });
        return convertView;
    }

    private void clearAllCheck() {
        for (Detail detail : details) {
            detail.setCheck(false);
        }
    }

    public interface OnParentClickListener {
        void onParentClick(Detail detail, boolean type);
    }

    private class Holder {
        TextView textViewName, textViewCount;
    }
}
