/*
 * Shows a list of Detail rows, each with its name and a user count. The count is looked up in
 * SqLite under a key built from path and the row's id. A tap passes the Detail and the adapter's
 * type to the listener, so one listener can serve several adapters told apart by type.
 */
package com.selretro.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selretro.R;

import java.util.List;

public class DetailAdapter extends BaseAdapter {

    private List<Detail> details;
    private final Context context;
    /**
     * path is a comma-separated prefix of ids and must not be null.
     */
    private final String path;
    /**
     * Passed back unchanged on every click; the adapter does not read it otherwise.
     */
    private final int type;
    private final OnDetailClickListener onDetailClickListener;
    private final SqLite sqLite;

    public DetailAdapter(List<Detail> details, Context context, OnDetailClickListener onDetailClickListener, int type, String path) {
        this.details = details;
        this.context = context;
        this.onDetailClickListener = onDetailClickListener;
        this.type = type;
        this.path = path;


        // One SqLite instance is created here and reused for every row's count query.
        sqLite = new SqLite(this.context);
    }

    @Override
    public int getCount() {
        return this.details.size();
    }

    @Override
    public Detail getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DetailAdapter.Holder holder;
        if (convertView == null) {
            // Inflated once per row view; later binds reuse the Holder cached in the tag.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.detail, new FrameLayout(context), false);
            holder = new DetailAdapter.Holder();
            holder.textViewDetail = convertView.findViewById(R.id.textViewDetail);
            holder.textViewCount = convertView.findViewById(R.id.textViewCount);

            convertView.setTag(holder);
        } else {
            holder = (DetailAdapter.Holder) convertView.getTag();
        }

        final Detail detail = getItem(position);
        holder.textViewDetail.setText(detail.getName());

        // The count key is path + "," + id, or just the id when path is empty. For example, path
        // "3,7" and id 12 give "3,7,12". This runs one query per bound row.
        holder.textViewCount.setText(String.valueOf(sqLite.getUserCount(path + (!path.equals("") ? "," : "") + detail.getId())));

        // Replaced on each bind so a recycled row reports the Detail it now shows.
        convertView.setOnClickListener(v-> onDetailClickListener.onDetailClick(detail,type));

        return convertView;
    }

    /**
     * Callback for row taps; type lets the receiver tell which list the tap came from.
     */
    public interface OnDetailClickListener {
        void onDetailClick(Detail detail,int type);
    }

    private class Holder {
        TextView textViewDetail;
        TextView textViewCount;
    }
}
