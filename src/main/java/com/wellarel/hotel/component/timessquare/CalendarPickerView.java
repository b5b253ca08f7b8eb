/*
 * Shows a scrolling list of month grids and lets the user pick days between a min and a max day.
 * init fills the month list and clears the selection, and its FluentInitializer then sets the mode
 * and the first picks; inMode should come before withSelectedDates because select reads the mode.
 * A tap on a day cell goes through select, which updates selectedDates by the mode. The adapter
 * then rebinds every month, so bindMonth redraws each cell's selected, today and range states, and
 * the listener is told. Dates are kept at local midnight so that equals and indexOf match whole
 * days.
 */
package com.wellarel.hotel.component.timessquare;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarel.hotel.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A list of months, one per row, from the month of the min date to the month of the max date.
 * Days from the min date to the max date (both included) can be picked.
 */
public class CalendarPickerView extends ListView {
  public enum SelectionMode { SINGLE, MULTIPLE, RANGE }

  public interface OnDateSelectedListener {
    void onDateSelected(Date date);

    void onDateUnselected(Date date);
  }

  private final MonthAdapter adapter = new MonthAdapter();
  /** The first day of each month shown. */
  private final List<Calendar> months = new ArrayList<Calendar>();
  /** Picked days at midnight, in order; in range mode every day from the start to the end. */
  private final ArrayList<Date> selectedDates = new ArrayList<Date>();
  /**
   * Set by init at local midnight; every day comparison here relies on that.
   */
  private Date minDate;
  private Date maxDate;
  private Date today;
  private SelectionMode selectionMode;
  private OnDateSelectedListener dateListener;
  private List<CalendarCellDecorator> decorators;
  /**
   * monthNameFormat titles each month row; dayNameFormat gives the abbreviated weekday names of
   * the header row.
   */
  private final SimpleDateFormat monthNameFormat = new SimpleDateFormat("yyyy年M月", Locale.CHINESE);
  private final SimpleDateFormat dayNameFormat = new SimpleDateFormat("E", Locale.CHINESE);

  /**
   * A cell carries its day as its tag only when it is selectable (see bindMonth), so taps on days
   * outside the month or the min..max range do nothing. The whole list is rebound after a pick
   * because a range pick can change cells in several months.
   */
  private final OnClickListener cellClickListener = new OnClickListener() {
    @Override public void onClick(View v) {
      Date date = (Date) v.getTag();
      if (date == null) return;
      boolean selected = select(date);
      adapter.notifyDataSetChanged();
      if (dateListener != null) {
        if (selected) dateListener.onDateSelected(date);
        else dateListener.onDateUnselected(date);
      }
    }
  };

  /**
   * Until init runs, months is empty and the list has no rows.
   */
  public CalendarPickerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(getResources().getColor(R.color.calendar_bg));
    setAdapter(adapter);
  }

  public class FluentInitializer {
    /**
     * Changes only how later picks are applied; the days already picked are kept.
     */
    public FluentInitializer inMode(SelectionMode mode) {
      selectionMode = mode;
      adapter.notifyDataSetChanged();
      return this;
    }

    /** Dates outside the min..max days are left out. */
    public FluentInitializer withSelectedDates(Collection<Date> dates) {
      // Each date is cut to midnight so it matches the days bindMonth looks up. In RANGE mode the
      // dates follow the same rules as taps, so order matters: the 3rd then the 6th gives the 3rd
      // to the 6th, but the 6th then the 3rd leaves only the 3rd.
      for (Date date : dates) {
        Date day = dayOf(date).getTime();
        if (isInRange(day)) select(day);
      }
      adapter.notifyDataSetChanged();
      return this;
    }
  }

  /**
   * Resets the mode to SINGLE and empties the selection. Months run from minDate's month to
   * maxDate's: a min on 15 March and a max on 2 May give March, April and May, because each
   * month's first day at midnight is compared with maxDate at midnight.
   */
  public FluentInitializer init(Date minDate, Date maxDate) {
    this.minDate = dayOf(minDate).getTime();
    this.maxDate = dayOf(maxDate).getTime();
    today = dayOf(new Date()).getTime();
    selectionMode = SelectionMode.SINGLE;
    selectedDates.clear();
    months.clear();
    Calendar month = dayOf(minDate);
    month.set(Calendar.DAY_OF_MONTH, 1);
    while (!month.getTime().after(this.maxDate)) {
      months.add((Calendar) month.clone());
      month.add(Calendar.MONTH, 1);
    }
    adapter.notifyDataSetChanged();
    return new FluentInitializer();
  }

  public void setOnDateSelectedListener(OnDateSelectedListener listener) {
    dateListener = listener;
  }

  public void setDecorators(List<CalendarCellDecorator> decorators) {
    this.decorators = decorators;
    adapter.notifyDataSetChanged();
  }

  /**
   * The returned list is a new one, so adding to it or removing from it leaves the picker's
   * selection alone.
   */
  public List<Date> getSelectedDates() {
    return new ArrayList<Date>(selectedDates);
  }

  /**
   * Uses a Calendar in the default time zone; only the time of day is dropped, and the day is
   * kept.
   */
  private static Calendar dayOf(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal;
  }

  /**
   * Both ends count: a day equal to minDate or maxDate is in range.
   */
  private boolean isInRange(Date day) {
    return !day.before(minDate) && !day.after(maxDate);
  }

  /**
   * Applies a pick of the day and tells whether it is selected afterwards. In range mode a pick
   * after a lone start day ends the range; any other pick starts over.
   */
  private boolean select(Date day) {
    switch (selectionMode) {
      case MULTIPLE:
        // MULTIPLE toggles: a day already picked is removed and reported as unselected; otherwise
        // it is added, and the list is kept in date order.
        if (selectedDates.remove(day)) return false;
        selectedDates.add(day);
        Collections.sort(selectedDates);
        return true;
      case RANGE:
        // Example: with the 3rd as start, picking the 6th makes the loop add the 4th, 5th and 6th,
        // giving four days. Picking the start day again or an earlier day is not after it, so the
        // code falls through and starts a new range on that day.
        if (selectedDates.size() == 1 && day.after(selectedDates.get(0))) {
          Calendar cal = dayOf(selectedDates.get(0));
          for (cal.add(Calendar.DATE, 1); !cal.getTime().after(day); cal.add(Calendar.DATE, 1)) {
            selectedDates.add(cal.getTime());
          }
          return true;
        }
        // falls through: the pick starts a new range
      default:
        // In SINGLE mode, and in RANGE mode when restarting, the picked day is the only one left.
        selectedDates.clear();
        selectedDates.add(day);
        return true;
    }
  }

  /**
   * One row per month; item ids are just positions.
   */
  private class MonthAdapter extends BaseAdapter {
    @Override public int getCount() {
      return months.size();
    }

    @Override public Object getItem(int position) {
      return months.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    /**
     * A recycled row already has its cell grid from newMonthView, so only bindMonth runs to show
     * the new month's days.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = newMonthView(parent);
      }
      bindMonth(convertView, months.get(position));
      return convertView;
    }
  }

  /** The month layout with a grid of seven rows of seven cells: the day names, then six weeks. */
  private View newMonthView(ViewGroup parent) {
    View view = LayoutInflater.from(getContext()).inflate(R.layout.month, parent, false);
    LinearLayout grid = (LinearLayout) view.findViewById(R.id.calendar_grid);
    ColorStateList textColor = getResources().getColorStateList(R.color.calendar_text_selector);
    // 10dp of vertical padding, turned into pixels by screen density.
    int padding = (int) (10 * getResources().getDisplayMetrics().density);
    Calendar weekday = Calendar.getInstance();
    for (int row = 0; row < 7; row++) {
      LinearLayout week = new LinearLayout(getContext());
      for (int col = 0; col < 7; col++) {
        CalendarCellView cell = new CalendarCellView(getContext(), null);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, padding, 0, padding);
        cell.setBackgroundResource(R.drawable.calendar_bg_selector);
        cell.setTextColor(textColor);
        if (row == 0) {
          // Row 0 names Sunday to Saturday in order (SUNDAY + col), matching the Sunday-first
          // weeks in bindMonth. Its cells get no click listener.
          weekday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY + col);
          cell.setText(dayNameFormat.format(weekday.getTime()));
          cell.setCurrentMonth(true);
        } else {
          cell.setOnClickListener(cellClickListener);
        }
        // Width 0 with weight 1 splits each row into seven equal columns.
        week.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
      }
      grid.addView(week);
    }
    return view;
  }

  /** Weeks start on Sunday; a week that starts after the month is hidden. */
  private void bindMonth(View view, Calendar month) {
    ((TextView) view.findViewById(R.id.title)).setText(monthNameFormat.format(month.getTime()));
    ViewGroup grid = (ViewGroup) view.findViewById(R.id.calendar_grid);
    // Steps back from the 1st to the Sunday on or before it: if the 1st is a Wednesday
    // (DAY_OF_WEEK 4), it adds SUNDAY - 4 = -3 days.
    Calendar cal = (Calendar) month.clone();
    cal.add(Calendar.DATE, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
    for (int row = 1; row < 7; row++) {
      ViewGroup week = (ViewGroup) grid.getChildAt(row);
      // Row 1 always holds the 1st. A later row shows only if its Sunday is still in the month, so
      // a month takes four to six visible weeks.
      week.setVisibility(row == 1 || cal.get(Calendar.MONTH) == month.get(Calendar.MONTH) ? VISIBLE : GONE);
      for (int col = 0; col < 7; col++) {
        CalendarCellView cell = (CalendarCellView) week.getChildAt(col);
        Date day = cal.getTime();
        // Days from neighbouring months fill out the row but get no tag and never show as
        // selected.
        boolean currentMonth = cal.get(Calendar.MONTH) == month.get(Calendar.MONTH);
        boolean selectable = currentMonth && isInRange(day);
        int index = currentMonth ? selectedDates.indexOf(day) : -1;
        cell.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        cell.setTag(selectable ? day : null);
        cell.setCurrentMonth(currentMonth);
        cell.setSelectable(selectable);
        cell.setToday(day.equals(today));
        cell.setSelected(index >= 0);
        // Range states apply only in RANGE mode with two or more days; a lone start day shows as
        // plainly selected. In RANGE mode the list runs from start to end, so index 0 is FIRST and
        // the last index is LAST.
        if (index < 0 || selectionMode != SelectionMode.RANGE || selectedDates.size() < 2) {
          cell.setRangeState(CalendarCellView.RangeState.NONE);
        } else if (index == 0) {
          cell.setRangeState(CalendarCellView.RangeState.FIRST);
        } else if (index == selectedDates.size() - 1) {
          cell.setRangeState(CalendarCellView.RangeState.LAST);
        } else {
          cell.setRangeState(CalendarCellView.RangeState.MIDDLE);
        }
        // Decorators run last, so they can override any state set above.
        if (decorators != null) {
          for (CalendarCellDecorator decorator : decorators) {
            decorator.decorate(cell, day);
          }
        }
        cal.add(Calendar.DATE, 1);
      }
    }
  }
}
