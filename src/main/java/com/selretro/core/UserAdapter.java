/*
 * Feeds a list widget with User rows and supports text search over them. main keeps every loaded
 * user and users is the visible subset. The list passed to the constructor becomes users itself,
 * so clear and filter empty and refill the caller's list in place. addAll appends to main and then
 * calls filter(null), which shows everything again and drops any active query. Each row shows the
 * user's texts, a like icon that toggles and saves the flag, and a profile photo loaded through
 * Util.getGlideURL; tapping the row opens ProfileActivity.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selretro.ProfileActivity;
import com.selretro.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends BaseAdapter {
    private final Context context;
    private List<User> users;
    /**
     * This is the full unfiltered set; filter rebuilds users from it, never from users.
     */
    private List<User> main = new ArrayList<>();

    public UserAdapter(List<User> users, Context context) {
        // The copy into main happens before users is aliased, so both start with the same elements
        // but are separate lists.
        this.main.addAll(users);
        this.users = users;
        this.context = context;
    }

    public void clear(){
        this.main.clear();
        this.users.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<User> users){
        this.main.addAll(users);
        this.filter(null);
    }

    public void filter(String query){
        this.users.clear();
        if(query==null||query.equals("")){
            this.users.addAll(this.main);
        }else{
            for(User user:this.main){
                // This is a case-insensitive substring test against the name, the main number and
                // the eight name fields, and it stops at the first hit. Each field tested before a
                // hit must be non-null, because isMatch calls toLowerCase on it. For example, the
                // query "ee" keeps a user whose OName contains "Ee".
                if(isMatch(user.getName(),query)||isMatch(user.getCug(),query)||isMatch(user.getDName(),query)||isMatch(user.getSDName(),query)||isMatch(user.getCName(),query)||isMatch(user.getSCName(),query)||isMatch(user.getOName(),query)||isMatch(user.getSOName(),query)||isMatch(user.getPName(),query)||isMatch(user.getSPName(),query)){
                    this.users.add(user);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    private boolean isMatch(String a,String b){
        // Both sides are lower-cased with the default locale, so the comparison ignores case.
        return a.toLowerCase().contains(b.toLowerCase());
    }

    @Override
    public int getCount() {
        return this.users.size();
    }

    @Override
    public User getItem(int position) {
        return this.users.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder holder;
        // Inflation and view lookups happen only for new rows; recycled rows reuse the Holder
        // stored in the view's tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.user, new FrameLayout(this.context), false);
            holder = new Holder();
            holder.circleImageView = convertView.findViewById(R.id.circleImageView);
            holder.textViewName = convertView.findViewById(R.id.textViewName);
            holder.textViewCUG = convertView.findViewById(R.id.textViewCUG);
            holder.textViewDesignation = convertView.findViewById(R.id.textViewDesignation);
            holder.textViewCategory = convertView.findViewById(R.id.textViewCategory);
            holder.textViewSubCategory = convertView.findViewById(R.id.textViewSubCategory);
            holder.textViewOffice = convertView.findViewById(R.id.textViewOffice);
            holder.textViewSubOffice = convertView.findViewById(R.id.textViewSubOffice);
            holder.textViewPlace = convertView.findViewById(R.id.textViewPlace);
            holder.textViewSubPlace = convertView.findViewById(R.id.textViewSubPlace);
            holder.imageViewLike = convertView.findViewById(R.id.imageViewLike);
            // This listener is registered once per inflated view and reads the row's User from the
            // icon's tag, which is reset on every bind below. Because it does not capture one
            // user, it stays correct on recycled rows. It flips like, saves it, and rebinds so the
            // icon changes.
            holder.imageViewLike.setOnClickListener(v -> {
                User u = (User) v.getTag();
                u.setLike(!u.isLike());
                new SqLite(this.context).updateLike(u);
                this.notifyDataSetChanged();
            });
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final User u = this.getItem(i);
        holder.textViewName.setText(u.getName().trim());
        holder.textViewCUG.setText(u.getCug().trim());
        holder.textViewDesignation.setText(String.format("%s [%s]", u.getDName(), u.getSDName()));
        holder.textViewCategory.setText(u.getCName());
        holder.textViewSubCategory.setText(u.getSCName());
        holder.textViewOffice.setText(u.getOName());
        holder.textViewSubOffice.setText(u.getSOName());
        holder.textViewPlace.setText(u.getPName());
        holder.textViewSubPlace.setText(u.getSPName());
        if(u.isLike()){
            holder.imageViewLike.setImageResource(R.drawable.ic_like);
        }else{
            holder.imageViewLike.setImageResource(R.drawable.ic_unlike);
        }
        holder.imageViewLike.setTag(u);
        // This listener is set on every bind and captures this row's user. Its transition cast
        // requires context to be an AppCompatActivity.
        convertView.setOnClickListener(v -> {
            Intent profileIntent = new Intent(context, ProfileActivity.class);
            profileIntent.putExtra("user", u);
            context.startActivity(profileIntent);
            ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_left);
        });
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_default)
                .error(R.drawable.icon_default);
        // Gives whole hours since the epoch; for example, 7,300,000 ms gives 2. Putting this in
        // the photo path changes the URL each hour, so Glide fetches a fresh image instead of
        // reusing the one it cached under the old URL.
        long hours=System.currentTimeMillis()/(1000*60*60);
        Glide.with(this.context)
                .asDrawable()
                .load(Util.getGlideURL("profile/" + u.getId()+"/"+hours, this.context))
                .apply(options)
                .into(holder.circleImageView);
        return convertView;
    }

    private class Holder {
        CircleImageView circleImageView;
        TextView textViewDesignation;
        TextView textViewName;
        TextView textViewCUG;
        TextView textViewCategory;
        TextView textViewSubCategory;
        TextView textViewOffice;
        TextView textViewSubOffice;
        TextView textViewPlace;
        TextView textViewSubPlace;
        ImageView imageViewLike;
    }
}
