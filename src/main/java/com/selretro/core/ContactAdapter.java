/*
 * Lists contacts in a ListView with a case-insensitive search over ten text fields of each User.
 * mUsers holds every contact and users holds the rows currently shown. filter rebuilds users from
 * mUsers, and getCount, getItem and getView read only users. Each row shows the name, CUG value,
 * designation, last call time, a like icon and the most specific non-"N/A" field. Each row also
 * handles three taps: call, like toggle, and opening the profile screen.
 */
package com.selretro.core;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selretro.ProfileActivity;
import com.selretro.R;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list is kept by reference, so clear and addAll change that list too.
     */
    private List<User> mUsers;
    /**
     * Filtered subset of mUsers in display order; filter always rebuilds it as a whole and never
     * edits single items.
     */
    private List<User> users;

    public ContactAdapter(List<User> mUsers, Context context) {
        this.mUsers = mUsers;
        this.users = new ArrayList<>();
        this.context = context;
        // Fills users with all of mUsers so the list starts unfiltered.
        filter(null);
    }

    public void clear() {
        this.mUsers.clear();
        this.users.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<User> list) {
        this.mUsers.addAll(list);
        // Running filter with null drops any active search text, so after adding, every user is
        // shown again.
        filter(null);
    }

    /**
     * Null or empty shows all users; otherwise a user is kept when any of the ten fields contains
     * the text, ignoring case. For example, filter "ra" keeps a user named "Ravi", because both
     * sides are lower-cased before contains.
     */
    public void filter(String filter) {
        this.users.clear();
        if (filter == null || filter.equals("")) {
            this.users.addAll(this.mUsers);
        } else {
            for (User user : mUsers) {
                if (isMatch(user.getName(), filter) || isMatch(user.getCug(), filter) || isMatch(user.getDName(), filter) || isMatch(user.getSDName(), filter)
                        || isMatch(user.getCName(), filter) || isMatch(user.getSCName(), filter) || isMatch(user.getOName(), filter) || isMatch(user.getSOName(), filter) || isMatch(user.getPName(), filter) || isMatch(user.getSPName(), filter)) {
                    this.users.add(user);
                }
            }
        }
        notifyDataSetChanged();
    }

    private boolean isMatch(String text, String filter) {
        return text.toLowerCase().contains(filter.toLowerCase());
    }

    @Override
    public int getCount() {
        return this.users.size();
    }

    @Override
    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            // Views are inflated and their button listeners attached only once per row view;
            // recycled views reuse the Holder stored in the view's tag.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contact, new FrameLayout(context), false);
            holder = new Holder();
            holder.textViewName = convertView.findViewById(R.id.textViewName);
            holder.textViewCUG = convertView.findViewById(R.id.textViewCUG);
            holder.textViewDesignation = convertView.findViewById(R.id.textViewDesignation);
            holder.textViewLast = convertView.findViewById(R.id.textViewLast);
            holder.textViewLastCallTime = convertView.findViewById(R.id.textViewLastCallTime);
            holder.imageViewCall = convertView.findViewById(R.id.imageViewCall);
            // The listeners read the User from the button tag instead of capturing one. The tag is
            // reset on each bind, so a recycled row acts on the user it now shows.
            holder.imageViewCall.setOnClickListener(v -> Util.call((User) v.getTag(), context));
            holder.imageViewLike = convertView.findViewById(R.id.imageViewLike);
            holder.imageViewLike.setOnClickListener(v -> {
                User user = (User) v.getTag();
                // Toggles the flag in memory, saves it through SqLite, then redraws so the icon
                // switches between ic_like and ic_unlike.
                user.setLike(!user.isLike());
                new SqLite(context).updateLike(user);
                notifyDataSetChanged();
            });

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final User user = getItem(position);

        holder.textViewName.setText(user.getName().trim());

        holder.textViewCUG.setText(user.getCug().trim());

        holder.textViewDesignation.setText(String.format("%s [%s]", user.getDName(), user.getSDName()));

        holder.textViewLastCallTime.setText(user.getLastTime());

        if (user.isLike()) {
            holder.imageViewLike.setImageResource(R.drawable.ic_like);
        } else {
            holder.imageViewLike.setImageResource(R.drawable.ic_unlike);
        }

        holder.imageViewLike.setTag(user);

        // Shows the most specific field that is not "N/A", checked in this order: SPName, PName,
        // SOName, OName, SCName, CName. With all six "N/A" it is left empty.
        if (!user.getSPName().equals("N/A")) {
            holder.textViewLast.setText(user.getSPName());
        } else if (!user.getPName().equals("N/A")) {
            holder.textViewLast.setText(user.getPName());
        } else if (!user.getSOName().equals("N/A")) {
            holder.textViewLast.setText(user.getSOName());
        } else if (!user.getOName().equals("N/A")) {
            holder.textViewLast.setText(user.getOName());
        } else if (!user.getSCName().equals("N/A")) {
            holder.textViewLast.setText(user.getSCName());
        } else if (!user.getCName().equals("N/A")) {
            holder.textViewLast.setText(user.getCName());
        } else {
            holder.textViewLast.setText("");
        }


        holder.imageViewCall.setTag(user);

        // Unlike the buttons, this listener is replaced on each bind and captures the current user
        // directly.
        convertView.setOnClickListener(v -> {
            Intent i = new Intent(context, ProfileActivity.class);
            i.putExtra("user", user);
            // context must be an AppCompatActivity here, because the slide transition is applied
            // by casting it right after startActivity.
            context.startActivity(i);
            ((AppCompatActivity) this.context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_left);
        });

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    private class Holder {
        TextView textViewName;
        TextView textViewLast;
        TextView textViewCUG;
        TextView textViewDesignation;
        TextView textViewLastCallTime;
        ImageView imageViewCall;
        ImageView imageViewLike;
    }

}
