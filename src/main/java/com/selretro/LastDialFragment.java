/*
 * Shows the last-dialled contacts in a list, with an empty-state layout when there are none. The
 * views are looked up once in onCreateView, and the list is reloaded from SqLite on every
 * onResume.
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

public class LastDialFragment extends Fragment {

    private ListView listView;
    private LinearLayout linearLayoutEmpty;


    @Override
    public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup
            , Bundle bundle) {
        View v = layoutInflater.inflate(R.layout.fragment_last_dial, viewGroup, false);
        listView = v.findViewById(R.id.listView);
        linearLayoutEmpty = v.findViewById(R.id.linearLayoutEmpty);
        return v;
    }

    @Override
    public void onResume() {
        // A fresh adapter is built on each resume, so the list is reread whenever the fragment
        // becomes visible again.
        super.onResume();
        ContactAdapter adapter = new ContactAdapter(
                new SqLite(getActivity()).getLastDialUser(), getActivity());
        listView.setAdapter(adapter);
        // The ListView shows linearLayoutEmpty in place of the list whenever the adapter has no
        // rows.
        listView.setEmptyView(linearLayoutEmpty);
    }
}
