/*
 * Wraps a ViewPager of month pages from CalenderPagerAdapter. It passes event and
 * first-day-of-week changes to the adapter, each followed by a pager refresh that rebuilds the
 * pages. init runs from every constructor: it inflates the layout, attaches the adapter and opens
 * on the middle page, which is the current month. Month changes reach the listener through
 * onChangeMonth, carrying the first day of the month then shown.
 */
package com.selretro.calendar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.selretro.R;

import java.util.Collection;
import java.util.Date;
import java.util.Objects;

/**
 * Calendar view wrapping the month pager. currentPage is the page index last reported as
 * current.
 */
public class SZCalendar extends LinearLayout {
    /**
     * Used by init to get the layout inflater.
     */
    private final Context context;
    private ViewPager viewPager;
    private CalenderPagerAdapter calenderPagerAdapter;
    private int currentPage=0;
    private OnSZCalenderListener onSZCalenderListener;
    public SZCalendar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SZCalendar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SZCalendar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }
    public int getCurrentPage() {
        return currentPage;
    }
    /**
     * currentPage is set before moving the pager, so onPageSelected sees currentPage == position
     * and sends no onChangeMonth.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        viewPager.setCurrentItem(currentPage);
    }
    public void setOnSZCalenderListener(OnSZCalenderListener onSZCalenderListener) {
        this.onSZCalenderListener = onSZCalenderListener;
        // Given to both this view, for month changes, and the adapter, for day taps.
        calenderPagerAdapter.setOnSZCalenderListener(onSZCalenderListener);
    }
    public void clearAllEvents(){
        calenderPagerAdapter.clearAll();
        notifyData();
    }
    private void notifyData() {
        // Because the adapter returns POSITION_NONE, this refresh rebuilds every shown page.
        if(viewPager!=null) Objects.requireNonNull(viewPager.getAdapter()).notifyDataSetChanged();
    }
    public void addEvent(Event event){
        calenderPagerAdapter.add(event);
        notifyData();
    }
    public void addAllEvent(Collection<Event> list){
        calenderPagerAdapter.addAll(list);
        notifyData();
    }
    /**
     * The adapter's grid lays out only Sunday-first or Monday-first weeks.
     */
    public void setFirstDayOfWeek(int firstDayOfWeek){
        calenderPagerAdapter.setFirstDayOfWeek(firstDayOfWeek);
        notifyData();
    }
    public Date getFirstDayOfCurrentMonth(){
        // Reads the pager's item rather than currentPage, so it matches the visible page even
        // inside the 350 ms delay.
        return calenderPagerAdapter.getCalendar(viewPager.getCurrentItem()).getTime();
    }
    private void init(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(inflater).inflate(R.layout.soft_sz_calender, this, true);
        this.viewPager = findViewById(R.id.viewPager);
        calenderPagerAdapter = new CalenderPagerAdapter();
        viewPager.setAdapter(calenderPagerAdapter);
        viewPager.setOffscreenPageLimit(0);
        // The middle page is the current month, per the adapter's offset from max/2.
        currentPage = calenderPagerAdapter.getCount() / 2;
        viewPager.setCurrentItem(currentPage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageSelected(int position) {
                // currentPage is updated and onChangeMonth is sent only after 350 ms. Both take the
                // pager's current page at that moment. Each swipe posts its own callback.
                if(currentPage != position) {
                    // A Handler made here posts to this thread's Looper, the UI thread that
                    // delivers page changes.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        currentPage = viewPager.getCurrentItem();
                        if(onSZCalenderListener != null){
                            onSZCalenderListener.onChangeMonth(getFirstDayOfCurrentMonth());
                        }
                    }, 350);
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {}
        });

    }


}
