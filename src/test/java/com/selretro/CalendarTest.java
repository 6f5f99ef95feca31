/*
 * Adds five events this month and one next month to the server's calendar data. The tests then
 * check the calendar screen and the dashboard's month view against those events. Dates come from
 * YearMonth.now(), so the tests hold in whichever month they run. day finds a cell by walking the
 * whole view tree for a view whose tag is that Date. swipe moves the month pager on and lets the
 * looper run, so the next month loads.
 */
package com.selretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.time.YearMonth;
import java.util.Date;

public class CalendarTest extends AppTest {
    private final YearMonth month = YearMonth.now();
    private final YearMonth nextMonth = month.plusMonths(1);

    @Override
    protected void edit(JSONObject data) throws Exception {
        JSONArray calender = data.getJSONArray("calender");
        // Each entry is a type, a date and a description. The assertions below show the type
        // choosing the day's colour: 1 yellow, 2 blue, 3 and 4 red, 5 black.
        String[][] events = {{"1", month + "-05", "Founders Day"}, {"2", month + "-12", "Sunday"},
                {"3", month + "-15", "Harvest"}, {"4", month + "-20", "Second Saturday"},
                {"5", month + "-25", "Staff Meeting"}, {"1", nextMonth + "-10", "Spring Day"}};
        for (String[] event : events)
            calender.put(new JSONObject().put("holiday_type", Integer.parseInt(event[0]))
                    .put("holiday_date", event[1]).put("holiday_description", event[2]));
    }

    private static String label(YearMonth month, int events) {
        // Takes the first day of the month at local midnight, so the "MMM yyyy" text matches what
        // the screen formats.
        Date first = new Date(month.atDay(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
        // The label is the month, four spaces, then the count in brackets, such as "[3 Events]".
        return DateFormat.format("MMM yyyy", first) + "    [" + events + " Events]";
    }

    /** The calendar's cell for this day. */
    private static TextView day(View root, String date) {
        java.util.ArrayList<View> cells = new java.util.ArrayList<>();
        // The walk collects every view, including the groups themselves; only views tagged with a
        // Date are treated as day cells.
        collect(root, cells);
        for (View cell : cells)
            if (cell.getTag() instanceof Date && DateFormat.format("yyyy-MM-dd", (Date) cell.getTag()).toString().equals(date))
                return (TextView) cell;
        // A date with no cell fails the test instead of returning null.
        throw new AssertionError("no cell for " + date);
    }

    private static void collect(View view, java.util.List<View> cells) {
        cells.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), cells);
    }

    private static void swipe(View root) {
        ViewPager pager = root.findViewById(R.id.szCalender).findViewById(R.id.viewPager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        // Idling for 400 ms lets the page change finish and the new month's reload run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private CalenderActivity openCalendar() {
        DashboardActivity dashboard = signIn("9000000001", DashboardActivity.class);
        shadowOf(dashboard).clickMenuItem(R.id.itemCalender);
        return next(dashboard, CalenderActivity.class);
    }

    @Test
    public void monthShowsColouredDaysTheEventListAndCounters() {
        CalenderActivity calendar = openCalendar();
        View root = calendar.getWindow().getDecorView();
        // The title counts three of this month's five events.
        assertEquals(label(month, 3), calendar.getTitle().toString());
        assertEquals("1", text(calendar, R.id.textViewLT1));
        assertEquals("1", text(calendar, R.id.textViewLT2));
        // Each event's day is drawn in its type's colour, in bold, with one underline span over
        // its two digits.
        int[][] colours = {{5, R.color.yellow}, {12, R.color.blue}, {15, R.color.red}, {20, R.color.red}, {25, R.color.black}};
        for (int[] colour : colours) {
            TextView cell = day(root, month + String.format("-%02d", colour[0]));
            assertEquals(ContextCompat.getColor(calendar, colour[1]), cell.getCurrentTextColor());
            assertEquals(Typeface.BOLD, cell.getTypeface().getStyle());
            assertEquals(1, ((Spanned) cell.getText()).getSpans(0, 2, UnderlineSpan.class).length);
        }
        // A day with no event keeps plain text, with no spans at all.
        assertFalse(day(root, month + "-06").getText() instanceof Spanned);
        ListView list = calendar.findViewById(R.id.listView);
        // The list holds three cards. Harvest on the 15th is at row 1, right after Founders Day,
        // so the event on the 12th is not listed.
        assertEquals(3, list.getAdapter().getCount());
        View card = row(list, 0);
        assertEquals("05", text(card, R.id.textViewDay));
        assertEquals("Founders Day", text(card, R.id.textViewTitle));
        assertEquals(month + "-05", text(card, R.id.textViewDate));
        // The card's background takes the same colour as the event's day cell.
        assertEquals(ContextCompat.getColor(calendar, R.color.yellow),
                ((CardView) card.findViewById(R.id.cardView)).getCardBackgroundColor().getDefaultColor());
        assertEquals("Harvest", text(row(list, 1), R.id.textViewTitle));
    }

    @Test
    public void swipingReloadsTheMonthShown() {
        CalenderActivity calendar = openCalendar();
        swipe(calendar.getWindow().getDecorView());
        assertEquals(label(nextMonth, 1), calendar.getTitle().toString());
        assertEquals("1", text(calendar, R.id.textViewLT1));
        // Next month has one event, and the second counter drops to 0.
        assertEquals("0", text(calendar, R.id.textViewLT2));
        assertEquals("Spring Day", text(row(calendar.findViewById(R.id.listView), 0), R.id.textViewTitle));
    }

    @Test
    public void departmentTabCalendarOpensTheCalendarOnItsMonth() {
        DashboardActivity dashboard = signIn("9000000001", DashboardActivity.class);
        View root = dashboard.getWindow().getDecorView();
        // The dashboard's label counts all five of this month's events, unlike the calendar
        // screen's title.
        assertEquals(label(month, 5), text(dashboard, R.id.textViewMonth));
        assertEquals(ContextCompat.getColor(dashboard, R.color.blue), day(root, month + "-12").getCurrentTextColor());
        swipe(root);
        assertEquals(label(nextMonth, 1), text(dashboard, R.id.textViewMonth));
        // Tapping a day with no event, after swiping, still opens the calendar on the month being
        // shown.
        day(root, nextMonth + "-03").performClick();
        CalenderActivity calendar = next(dashboard, CalenderActivity.class);
        assertEquals(label(nextMonth, 1), calendar.getTitle().toString());
        // The calendar opened this way shows next month's event day marked.
        assertTrue(day(calendar.getWindow().getDecorView(), nextMonth + "-10").getText() instanceof Spanned);
    }
}
