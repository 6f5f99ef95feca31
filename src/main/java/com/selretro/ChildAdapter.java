/*
 * Lists checkable Detail entries and filters them by name. mDetails keeps the full list as given,
 * while details holds the entries currently shown and is rebuilt by filter. Both lists refer to
 * the same Detail objects, so a toggled check shows in either one. A row tap flips the check,
 * saves it through SqLite with the adapter's type, informs the OnChildClickListener and redraws.
 */
package com.selretro;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selretro.core.Detail;
import com.selretro.core.SqLite;

import java.util.ArrayList;
import java.util.List;

public class ChildAdapter extends BaseAdapter{

    private List<Detail> mDetails,details;
    private final Context context;
    private final OnChildClickListener onChildClickListener;
    private final int type;
    private SqLite sqLite;

    ChildAdapter(List<Detail> mDetails, Context context, OnChildClickListener onChildClickListener,int type) {
        this.mDetails = mDetails;
        this.details = new ArrayList<>();
        this.context = context;
        this.onChildClickListener = onChildClickListener;
        this.type = type;
        sqLite = new SqLite(context);
        // filter(null) fills the visible list with every entry, so getCount is correct before any
        // search is typed.
        filter(null);
    }

    void filter(String filter) {
        details.clear();
        // A null or empty filter shows everything. Otherwise it matches substrings of the name
        // without regard to case; for example, "ab" matches both "Tab" and "ABC".
        if (filter == null || filter.equals("")) {
            details.addAll(mDetails);
        }else{
            for (Detail c : mDetails) {
                if(c.getName().toLowerCase().contains(filter.toLowerCase())){
                    details.add(c);
                }
            }
        }
        // Makes the ListView redraw using the new subset.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Detail getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.filter_child, new FrameLayout(context),false);
            holder = new Holder();
            holder.textViewName     = convertView.findViewById(R.id.textViewName);
            holder.imageViewCheck   = convertView.findViewById(R.id.imageViewCheck);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Detail data = getItem(position);
        holder.textViewName.setText(data.getName());
        // Checked entries tint the icon primary dark and unchecked ones gray dark. Both branches
        // set a tint, so a recycled row never keeps an old one.
        if(data.isCheck()){
            holder.imageViewCheck.setColorFilter(ContextCompat.getColor(context,R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        }else{
            holder.imageViewCheck.setColorFilter(ContextCompat.getColor(context,R.color.gray_dark), PorterDuff.Mode.SRC_ATOP);
        }
        convertView.setOnClickListener(view -> {
            // The flag is changed in memory first, so updateCheck and the listener both see the
            // new state. notifyDataSetChanged then repaints the icon.
            data.setCheck(!data.isCheck());
            sqLite.updateCheck(data,type);
            onChildClickListener.onDetailClick(data, type);
            notifyDataSetChanged();
        });
        return convertView;
    }

    private class Holder{
        TextView textViewName;
        ImageView imageViewCheck;
    }

    public interface OnChildClickListener{
        void onDetailClick(Detail detail,int type);
    }
}
