/*
 * Lists contacts from SqLite in a ListView, reusing the last-dial layout. Views are found once in
 * onCreateView, while the query and adapter are rebuilt in onResume, so changes made on other
 * screens appear each time the fragment returns to the foreground.
 */
package com.selretro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.selretro.core.ContactAdapter;
import com.selretro.core.SqLite;

public class FavoriteFragment extends Fragment {
    private ListView listView;
    private LinearLayout linearLayoutEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_last_dial, container, false);

        listView = view.findViewById(R.id.listView);
        linearLayoutEmpty = view.findViewById(R.id.linearLayoutEmpty);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh adapter per resume replaces the previous list instead of updating it.
        SqLite db = new SqLite(getActivity());
        ContactAdapter contactAdapter = new ContactAdapter(db.getUser(null, true, false), getActivity());
        listView.setAdapter(contactAdapter);
        listView.setEmptyView(linearLayoutEmpty);
    }
}
