/*
 * Builds one month grid per ViewPager page. Page max/2 is the current month, and each step away is
 * one month earlier or later. Each page is inflated fresh with a weekday header that follows the
 * first day of the week (Sunday or Monday), then rows of seven day cells. Cells whose date matches
 * a stored Event are underlined, bold and coloured, and tapping a day passes its Date to
 * onDateClick. Since getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds the
 * shown pages after events or the first day change.
 */
package com.selretro.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.selretro.R;
import com.selretro.core.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class CalenderPagerAdapter extends PagerAdapter {
    /**
     * Holds the moment the adapter was created. Every page's month is an offset from it, and each
     * clone inherits the first day of the week set on it.
     */
    private final Calendar calendars = Calendar.getInstance();
    /**
     * Twice the months since 1970, so the middle page is this month, with as many pages forward as
     * back. For example, 50 years after 1970 gives 50*12*2 = 1200 pages: page 600 is this month
     * and page 0 is 600 months earlier.
     */
    private final int max = (calendars.get(Calendar.YEAR) - 1970) * 12 * 2;
    private final List<Event> events = new ArrayList<>();
    /**
     * Restricts setFirstDayOfWeek to SUNDAY or MONDAY at lint time; the header and grid code
     * handle only these two.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Calendar.SUNDAY, Calendar.MONDAY})
    @interface DaysSource {
    }
   private OnSZCalenderListener onSZCalenderListener;
    CalenderPagerAdapter(){

    }
    void setOnSZCalenderListener(OnSZCalenderListener onSZCalenderListener) {
        this.onSZCalenderListener = onSZCalenderListener;
    }
    void clearAll() {
        events.clear();
    }
    void add(Event event) {
        events.add(event);
    }
    void addAll(Collection<Event> list) {
        events.addAll(list);
    }
    @Override
    public int getCount() {
        return max;
    }
    void setFirstDayOfWeek(@DaysSource int firstDayOfWeek) {
        calendars.setFirstDayOfWeek(firstDayOfWeek);
    }
    /**
     * Clones the base calendar so pages don't share state, shifts it by the page's distance from
     * the middle, then moves it to day 1. Position max/2 - 1 gives the first of last month.
     */
    Calendar getCalendar(int pos) {
        Calendar calendar = (Calendar) calendars.clone();
        calendar.add(Calendar.MONTH, pos - max / 2);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.soft_sz_fragment, container, false);
        LinearLayout linearLayout = layout.findViewById(R.id.linearLayout);
        TextView textView1 = layout.findViewById(R.id.textView1);
        TextView textView2 = layout.findViewById(R.id.textView2);
        TextView textView3 = layout.findViewById(R.id.textView3);
        TextView textView4 = layout.findViewById(R.id.textView4);
        TextView textView5 = layout.findViewById(R.id.textView5);
        TextView textView6 = layout.findViewById(R.id.textView6);
        TextView textView7 = layout.findViewById(R.id.textView7);
        Calendar calendar = getCalendar(position);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7.
        int firstDay = calendar.get(Calendar.DAY_OF_WEEK);
        if(calendar.getFirstDayOfWeek() == Calendar.MONDAY){
            // With Monday first, Sunday becomes 8 so it falls after Saturday, giving six leading
            // blanks.
            if (firstDay == Calendar.SUNDAY) firstDay = 8;
            textView1.setText(R.string.mon);
            textView1.setTextColor(Color.BLACK);
            textView2.setText(R.string.tue);
            textView2.setTextColor(Color.BLACK);
            textView3.setText(R.string.wed);
            textView3.setTextColor(Color.BLACK);
            textView4.setText(R.string.thu);
            textView4.setTextColor(Color.BLACK);
            textView5.setText(R.string.fri);
            textView5.setTextColor(Color.BLACK);
            textView6.setText(R.string.sat);
            textView6.setTextColor(Color.BLACK);
            textView7.setText(R.string.sun);
            textView7.setTextColor(Color.RED);
        }else{
            textView1.setText(R.string.sun);
            textView1.setTextColor(Color.RED);
            textView2.setText(R.string.mon);
            textView2.setTextColor(Color.BLACK);
            textView3.setText(R.string.tue);
            textView3.setTextColor(Color.BLACK);
            textView4.setText(R.string.wed);
            textView4.setTextColor(Color.BLACK);
            textView5.setText(R.string.thu);
            textView5.setTextColor(Color.BLACK);
            textView6.setText(R.string.fri);
            textView6.setTextColor(Color.BLACK);
            textView7.setText(R.string.sat);
            textView7.setTextColor(Color.BLACK);
        }
        // currentDay counts cells filled after the leading blanks; each pass of the outer loop
        // adds one seven-cell week row until every day is placed.
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int currentDay = 0;//0 = start
        LinearLayout subLinearLayout;
        while (currentDay < daysInMonth) {
            subLinearLayout = new LinearLayout(container.getContext());
            subLinearLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            subLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            int i = 1;
            if (currentDay == 0) {
                // j starts at the first header's day: 2 for Monday, else 1 for Sunday. One blank is
                // added for each column before the first weekday. For example, with a Monday start
                // and a month beginning on Wednesday (4), there are two blanks and i ends at 3.
                int j = calendar.getFirstDayOfWeek() == Calendar.MONDAY ? 2 : 1;
                for (; j < firstDay; j++) {
                    i++;
                    subLinearLayout.addView(getTextView(null, container.getContext()));
                }
            }
            // i is the column, 1 to 7; cells past the month's last day are blank, so the last row
            // stays seven wide.
            while (i < 8) {
                if (currentDay < daysInMonth) {
                    subLinearLayout.addView(getTextView(calendar.getTime(), container.getContext()));
                    // Advances one day per cell, so this page's local calendar ends in the next
                    // month.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                } else {
                    subLinearLayout.addView(getTextView(null, container.getContext()));
                }
                i++;
                currentDay++;
            }
            linearLayout.addView(subLinearLayout);
        }
        container.addView(layout);
        return layout;
    }
    /**
     * A null date gives an empty cell with no tag and no click listener.
     */
    private TextView getTextView(Date date, Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        if (date == null) {
            textView.setText("");
            textView.setTag(null);
            textView.setTextColor(Color.BLACK);
        } else {
            textView.setTag(date);
            List<Event> eventList = getEvents(date);
            if (eventList.size() > 0) {
                textView.setText(Util.html("<u>" + DateFormat.format("dd", date) + "</u>"));
                // When several events share a day, the colour of the last one added wins.
                textView.setTextColor(eventList.get(eventList.size() - 1).getColor());
                textView.setTypeface(null, Typeface.BOLD);
                textView.setShadowLayer(1.5f, -1f, 1f, Color.LTGRAY);
            } else {
                textView.setText(DateFormat.format("dd", date));
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(null, Typeface.NORMAL);
            }
            textView.setOnClickListener(view -> {
                // The Date is read back from the view's tag at click time, so the listener can be
                // set or replaced after the page is built.
                if(onSZCalenderListener!=null) onSZCalenderListener.onDateClick((Date) view.getTag());
            });
        }
        return textView;
    }
    /**
     * Compares yyyyMMdd strings, so the time of day is ignored. Every event is scanned for each
     * cell, so the cost grows with events times days shown.
     */
    private List<Event> getEvents(Date date) {
        List<Event> list = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        for (Event event : events) {
            if (simpleDateFormat.format(event.getDate()).equals(simpleDateFormat.format(date))) {
                list.add(event);
            }
        }
        return list;
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes the pager destroy and re-create each page on notifyDataSetChanged, which is how
        // new events and first-day changes become visible.
        return POSITION_NONE;
    }
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return o == view;
    }
}
