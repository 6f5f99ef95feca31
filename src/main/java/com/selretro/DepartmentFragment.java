/*
 * Home tab that combines a month calendar with a grid of departments read from SqLite. getEvent
 * loads the shown month's events on creation and on every month change, colors each by its record
 * id and writes a count into the month header. Tapping a date opens CalenderActivity with the
 * calendar's current page. The grid is rebuilt on each resume, and tapping a department opens
 * DetailActivity with its id as the "ids" path.
 */
package com.selretro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.selretro.calendar.Event;
import com.selretro.calendar.OnSZCalenderListener;
import com.selretro.calendar.SZCalendar;
import com.selretro.core.Detail;
import com.selretro.core.DetailAdapter;
import com.selretro.core.SqLite;
import com.selretro.core.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DepartmentFragment extends Fragment implements DetailAdapter.OnDetailClickListener {
    private Context context;
    private SqLite sqLite;
    private SZCalendar szCalendar;
    private TextView textViewMonth;
    private LinearLayout linearLayoutEmpty;
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_department, container, false);
        // context and sqLite are set here, before getEvent below and before onResume, both of
        // which need them.
        context = getActivity();
        sqLite = new SqLite(getActivity());
        gridView = view.findViewById(R.id.gridView);
        textViewMonth = view.findViewById(R.id.textViewMonth);
        linearLayoutEmpty = view.findViewById(R.id.linearLayoutEmpty);
        szCalendar = view.findViewById(R.id.szCalender);
        szCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        szCalendar.setOnSZCalenderListener(new OnSZCalenderListener() {
            @Override
            public void onChangeMonth(Date firstDayOfMonth) {
                getEvent(firstDayOfMonth);
            }

            @Override
            public void onDateClick(Date date) {
                Intent intent = new Intent(context, CalenderActivity.class);
                intent.putExtra("cp", szCalendar.getCurrentPage());
                startActivity(intent);
                ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_from_left,
                        R.anim.slide_to_left);
            }
        });
        // Loads the month shown at start; later months arrive through onChangeMonth.
        getEvent(szCalendar.getFirstDayOfCurrentMonth());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume so department data changed by a sync or another screen appears
        // on return.
        DetailAdapter detailAdapter = new DetailAdapter(sqLite.getCategory(false), getActivity(), this, 0, "");
        gridView.setAdapter(detailAdapter);
        gridView.setEmptyView(linearLayoutEmpty);
    }

    private void getEvent(Date firstDayOfMonth) {
        // Clears first so events from the previously shown month don't remain on the calendar.
        szCalendar.clearAllEvents();
        // The month key is a four-digit year, a dash and a two-digit month, the form passed to
        // getCalender.
        String month = DateFormat.format("yyyy-MM", firstDayOfMonth).toString();
        List<Detail> details = sqLite.getCalender(month, true);
        List<Event> events = new ArrayList<>();
        for (Detail detail : details) {
            // Color follows the record id: 1 is yellow, 2 is blue, 3 and 4 are red and anything
            // else is black; each event's date is parsed from the record's name by Util.getDate.
            switch (detail.getId()) {
                case 1:
                    events.add(new Event(detail.getShortName(), ContextCompat.getColor(context, R.color.yellow),
                            Util.getDate(detail.getName())));
                    break;
                case 2:
                    events.add(new Event(detail.getShortName(), ContextCompat.getColor(context, R.color.blue),
                            Util.getDate(detail.getName())));
                    break;
                case 3:
                case 4:
                    events.add(new Event(detail.getShortName(), ContextCompat.getColor(context, R.color.red),
                            Util.getDate(detail.getName())));
                    break;
                default:
                    events.add(new Event(detail.getShortName(), ContextCompat.getColor(context, R.color.black),
                            Util.getDate(detail.getName())));
            }
        }
        szCalendar.addAllEvent(events);
        // The header shows the month name and year followed by the number of records found, so
        // four records give "[4 Events]".
        textViewMonth.setText(String.format(Locale.getDefault(), "%s    [%d Events]", DateFormat.format("MMM yyyy",
                firstDayOfMonth), details.size()));
    }

    @Override
    public void onDetailClick(Detail detail, int type) {
        Intent intent = new Intent(context, DetailActivity.class);
        // The department's id alone forms a one-segment ids path, which DetailActivity maps to its
        // first-level tab title.
        intent.putExtra("ids", String.valueOf(detail.getId()));
        intent.putExtra("detail", detail);
        startActivity(intent);
        ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_left);
    }
}
