/*
 * Lists the contacts for the "ids" string passed in its arguments, with a total count and a filter
 * label beneath the list. When the host is DetailActivity, it registers a listener on that
 * activity so typed search text narrows the adapter and an applied advanced filter reloads rows
 * from SqLite, refreshing the count each time.
 */
package com.selretro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selretro.core.ContactAdapter;
import com.selretro.core.SqLite;

import java.util.Locale;

public class ContactsFragment extends Fragment {
    /**
     * Stores ids in the argument bundle so the value is still there when the system recreates the
     * fragment through the empty constructor.
     */
    static ContactsFragment newInstance(String ids) {
        Bundle bundle = new Bundle();
        bundle.putString("ids", ids);
        ContactsFragment contactsFragment = new ContactsFragment();
        contactsFragment.setArguments(bundle);
        return contactsFragment;
    }

    public ContactsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        ListView listView = view.findViewById(R.id.listView);
        TextView textViewTotal=view.findViewById(R.id.textViewTotal);
        TextView textViewFilter=view.findViewById(R.id.textViewFilter);
        // Falls back to an empty string when the "ids" key is absent from the arguments.
        String ids=getArguments().getString("ids","");
        LinearLayout linearLayout = view.findViewById(R.id.linearLayoutEmpty);
        listView.setEmptyView(linearLayout);
        // The first load passes false as the last getUser argument, while the filter reload below
        // passes true.
        final ContactAdapter contactAdapter =new ContactAdapter(new SqLite(getActivity()).getUser(ids,false,false),getActivity());
        listView.setAdapter(contactAdapter);
        textViewTotal.setText(String.format(Locale.getDefault(),"Total Contacts : %d",contactAdapter.getCount()));
        textViewFilter.setText(R.string.no_filter);
        // The activity keeps a single listener, so this registration replaces any earlier one.
        if(getActivity() instanceof DetailActivity){
            ((DetailActivity)getActivity()).setOnDetailActivityListener(new DetailActivity.OnDetailActivityListener() {
                @Override
                public void onTextChange(String string) {
                    contactAdapter.filter(string);
                    textViewTotal.setText(String.format(Locale.getDefault(),"Total Contacts : %d",contactAdapter.getCount()));
                }

                @Override
                public void onFilterApply() {
                    // Clears first so the filtered query replaces the current rows instead of
                    // being appended to them.
                    contactAdapter.clear();
                    contactAdapter.addAll(new SqLite(getActivity()).getUser(ids,false,true));
                    textViewTotal.setText(String.format(Locale.getDefault(),"Total Contacts : %d",contactAdapter.getCount()));
                    String detail=new SqLite(getActivity()).getAdvanceFilterDetail();
                    // A null filter detail falls back to the generic filtered label.
                    textViewFilter.setText(detail==null?getString(R.string.filtered):detail);
                }
            });
        }
        return view;
    }
}
