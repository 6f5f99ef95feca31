/*
 * Shows a month calendar with colored event markers, a list of that month's entries below it, and
 * two counters. Whenever the calendar reports a month change, getEvent reloads the markers, the
 * list, the title and the counters from SqLite for that month. The widget's current month is
 * therefore the only thing that decides what is shown. An optional "cp" intent extra picks the
 * page the calendar opens on.
 */
package com.selretro;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.selretro.calendar.Event;
import com.selretro.calendar.OnSZCalenderListener;
import com.selretro.calendar.SZCalendar;
import com.selretro.core.Detail;
import com.selretro.core.SqLite;
import com.selretro.core.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalenderActivity extends AppCompatActivity implements CalenderAdapter.OnDetailClickListener{

    private SZCalendar szCalendar;
    private ListView listView;
    private TextView textViewLT1,textViewLT2;
    private SqLite sqLite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = findViewById(R.id.listView);
        LinearLayout linearLayoutEmpty = findViewById(R.id.linearLayoutEmpty);
        listView.setEmptyView(linearLayoutEmpty);
        textViewLT1 = findViewById(R.id.textViewLT1);
        textViewLT2 = findViewById(R.id.textViewLT2);
        sqLite = new SqLite(this);

        szCalendar = findViewById(R.id.szCalender);
        // "cp" is applied before the first load, so the getFirstDayOfCurrentMonth call at the end
        // of onCreate already reflects the chosen page.
        if(getIntent().hasExtra("cp")) {
            szCalendar.setCurrentPage(getIntent().getIntExtra("cp", 0));
        }
        szCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        szCalendar.setOnSZCalenderListener(new OnSZCalenderListener() {
            @Override
            public void onChangeMonth(Date date) {
                getEvent(date);
            }

            @Override
            public void onDateClick(Date d) {
            }
        });
        // Fills the markers, list and counters for the month the widget opens on.
        getEvent(szCalendar.getFirstDayOfCurrentMonth());
    }

    private void getEvent(Date date){
        // Old markers are removed first; without this, markers from the previous month would stay
        // alongside the new ones.
        szCalendar.clearAllEvents();
        // Both queries key on the month formatted as "yyyy-MM". The result with the true flag
        // feeds the calendar markers, and the one with the false flag feeds the list.
        List<Detail> details = sqLite.getCalender(DateFormat.format("yyyy-MM", date).toString(),true);
        List<Event> eventList = new ArrayList<>();
        int lt1 = 0, lt2 = 0;
        for (Detail detail : details) {
            Event event;
            // The Detail id picks the marker color: 1 is yellow, 2 blue, 3 and 4 red, and anything
            // else black. The marker date is parsed from the detail's name.
            switch (detail.getId()) {
                case 1:
                    event = new Event(detail.getShortName(), ContextCompat.getColor(this, R.color.yellow), Util.getDate(detail.getName()));
                    // lt1 counts only id-1 entries and lt2 only id-3 entries; for example, ids 1,
                    // 1, 3, 4 give lt1 = 2 and lt2 = 1.
                    lt1++;
                    break;
                case 2:
                    event = new Event(detail.getShortName(), ContextCompat.getColor(this, R.color.blue), Util.getDate(detail.getName()));
                    break;
                case 3:
                    event = new Event(detail.getShortName(), ContextCompat.getColor(this, R.color.red), Util.getDate(detail.getName()));
                    lt2++;
                    break;
                case 4:
                    event = new Event(detail.getShortName(), ContextCompat.getColor(this, R.color.red), Util.getDate(detail.getName()));
                    break;
                default:
                    event = new Event(detail.getShortName(), ContextCompat.getColor(this, R.color.black), Util.getDate(detail.getName()));
                    break;
            }
            eventList.add(event);
        }
        szCalendar.addAllEvent(eventList);

        details = sqLite.getCalender(DateFormat.format("yyyy-MM", date).toString(), false);
        // The activity is its own click listener, and type 0 is passed back with every row click.
        CalenderAdapter adapter = new CalenderAdapter(details, this, this, 0);
        listView.setAdapter(adapter);
        // The count in the title comes from the list query, not from the markers; five list rows
        // give a title of the form "MMM yyyy    [5 Events]".
        setTitle(String.format(Locale.getDefault(),"%s    [%d Events]", DateFormat.format("MMM yyyy", date), details.size()));
        textViewLT1.setText(String.valueOf(lt1));
        textViewLT2.setText(String.valueOf(lt2));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onDetailClick(Detail detail, int type) {
    }
}
