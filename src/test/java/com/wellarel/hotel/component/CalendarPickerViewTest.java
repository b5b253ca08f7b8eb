/*
 * Exercises CalendarPickerView in range mode by clicking day cells in month views built from the
 * picker's adapter, then reading getSelectedDates. The picker spans mid-January to early March
 * 2030 and starts with a three-day selection. Taps outside that span must change nothing. A first
 * tap starts a one-day range and a later tap closes it, while a tap after a closed range, or one
 * earlier than the open start, begins a new range.
 */
package com.wellarel.hotel.component;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.ViewGroup;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.component.timessquare.CalendarPickerView;

@RunWith(RobolectricTestRunner.class)
public class CalendarPickerViewTest {

    @Test
    public void rangeIsStartThenLaterEndAndStartsOverAfterwardsWithinMinMax() {
        CalendarPickerView picker = new CalendarPickerView(RuntimeEnvironment.getApplication(), null);
        // Month views count from the minimum date, so in tap month 0 is January, 1 is February and
        // 2 is March.
        picker.init(day(1, 15), day(3, 10)).inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDates(Arrays.asList(day(1, 16), day(1, 18)));
        assertRange(picker, day(1, 16), 3);

        tap(picker, 0, "10"); // before min
        tap(picker, 2, "12"); // after max
        assertRange(picker, day(1, 16), 3);

        tap(picker, 0, "20");
        assertRange(picker, day(1, 20), 1);
        tap(picker, 1, "12");
        // Closing on February 12 selects January 20 to 31 (12 days) plus February 1 to 12 (12
        // days), 24 in all.
        assertRange(picker, day(1, 20), 24);
        tap(picker, 0, "22");
        assertRange(picker, day(1, 22), 1);
        tap(picker, 0, "18");
        // January 18 is earlier than the open start, January 22, so it begins a new range instead
        // of closing one.
        assertRange(picker, day(1, 18), 1);
    }

    private static Date day(int month, int day) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the time fields, so dates built here carry no time of day and compare
        // equal for the same day.
        cal.clear();
        cal.set(2030, month - 1, day);
        return cal.getTime();
    }

    /**
     * Checks only the count and the two ends, which must lie days - 1 apart; for example, 24 days
     * from January 20 end on February 12.
     */
    private static void assertRange(CalendarPickerView picker, Date first, int days) {
        List<Date> dates = picker.getSelectedDates();
        assertEquals(days, dates.size());
        assertEquals(first, dates.get(0));
        Calendar last = Calendar.getInstance();
        last.setTime(first);
        last.add(Calendar.DATE, days - 1);
        assertEquals(last.getTime(), dates.get(days - 1));
    }

    /** Clicks the first cell of the month row that shows the day (the test picks days no other month shows). */
    private static void tap(CalendarPickerView picker, int month, String day) {
        // A fresh view is built for the month on each call, so the click goes through whatever
        // handler the adapter attaches; the search starts at the grid's second child, and a day
        // that is not found is silently not clicked.
        ViewGroup grid = (ViewGroup) picker.getAdapter().getView(month, null, picker).findViewById(R.id.calendar_grid);
        for (int row = 1; row < grid.getChildCount(); row++) {
            ViewGroup week = (ViewGroup) grid.getChildAt(row);
            for (int col = 0; col < week.getChildCount(); col++) {
                TextView cell = (TextView) week.getChildAt(col);
                if (day.contentEquals(cell.getText())) {
                    cell.performClick();
                    return;
                }
            }
        }
    }
}
