/*
 * Supplies ListView rows for a list of Detail entries. Each row is a card showing the short name,
 * the full date string and its day part, tinted by the entry's id. Rows reuse their views through
 * a Holder kept in the view's tag. A tap passes the entry, plus the type fixed at construction, to
 * the OnDetailClickListener.
 */
package com.selretro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.selretro.core.Detail;

import java.util.List;

public class CalenderAdapter extends BaseAdapter {

    private List<Detail> details;
    private final Context context;
    private final OnDetailClickListener onDetailClickListener;
    private final int type;

    /**
     * The list is kept by reference rather than copied, so the adapter reads whatever the caller's
     * list holds at the time of each getCount or getView.
     */
    public CalenderAdapter(List<Detail> details, Context context, OnDetailClickListener onDetailClickListener, int type) {
        this.details = details;
        this.context = context;
        this.onDetailClickListener = onDetailClickListener;
        this.type = type;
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

    /**
     * Implemented by the screen hosting the list; it receives the tapped entry and this adapter's
     * type.
     */
    public interface OnDetailClickListener {
        void onDetailClick(Detail detail, int type);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only a new row is inflated and has its child views looked up; a recycled row gets its
        // Holder back from the tag. Inflating against a throwaway FrameLayout with attachToRoot
        // false gives the layout params without adding the row to a parent.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.calender, new FrameLayout(context), false);
            holder = new Holder();
            holder.textViewDay      = convertView.findViewById(R.id.textViewDay);
            holder.textViewTitle    = convertView.findViewById(R.id.textViewTitle);
            holder.textViewDate     = convertView.findViewById(R.id.textViewDate);
            holder.cardView         = convertView.findViewById(R.id.cardView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Detail data = getItem(position);
        holder.textViewTitle.setText(data.getShortName());
        holder.textViewDate.setText(data.getName());
        // The name is expected as yyyy-MM-dd, so splitting on "-" and taking index 2 gives the dd
        // part. A name with fewer than two hyphens would throw here.
        holder.textViewDay.setText(data.getName().split("-")[2]);
        // Ids 1 and 4 are yellow, 2 blue, 3 red and all others black. Every branch sets a color,
        // so a recycled card never keeps the previous row's tint.
        switch (data.getId()){
            case 1:
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
                break;
            case 2:
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.blue));
                break;
            case 3:
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.red));
                break;
            case 4:
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
                break;
            default:
                holder. cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.black));
                break;
        }

        // The listener is set again on every bind so that a recycled row reports the entry it now
        // shows.
        convertView.setOnClickListener(view -> onDetailClickListener.onDetailClick(data,type));
        return convertView;
    }

    private class Holder{
        TextView textViewDate, textViewTitle, textViewDay;
        CardView cardView;
    }
}
