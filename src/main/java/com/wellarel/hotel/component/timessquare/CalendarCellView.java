package com.wellarel.hotel.component.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.wellarel.hotel.R;

/**
 * One day of the calendar. Its states (R.styleable.calendar_cell) are drawable states, so the
 * background and text selectors show them.
 */
public class CalendarCellView extends TextView {
  public enum RangeState { NONE, FIRST, MIDDLE, LAST }

  private static final int[] STATE_SELECTABLE = { R.attr.tsquare_state_selectable };
  private static final int[] STATE_CURRENT_MONTH = { R.attr.tsquare_state_current_month };
  private static final int[] STATE_TODAY = { R.attr.tsquare_state_today };
  private static final int[] STATE_HIGHLIGHTED = { R.attr.tsquare_state_highlighted };
  private static final int[] STATE_RANGE_FIRST = { R.attr.tsquare_state_range_first };
  private static final int[] STATE_RANGE_MIDDLE = { R.attr.tsquare_state_range_middle };
  private static final int[] STATE_RANGE_LAST = { R.attr.tsquare_state_range_last };

  private boolean isSelectable;
  private boolean isCurrentMonth;
  private boolean isToday;
  private boolean isHighlighted;
  private RangeState rangeState = RangeState.NONE;

  public CalendarCellView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setSelectable(boolean selectable) {
    isSelectable = selectable;
    refreshDrawableState();
  }

  public void setCurrentMonth(boolean currentMonth) {
    isCurrentMonth = currentMonth;
    refreshDrawableState();
  }

  public void setToday(boolean today) {
    isToday = today;
    refreshDrawableState();
  }

  public void setHighlighted(boolean highlighted) {
    isHighlighted = highlighted;
    refreshDrawableState();
  }

  public void setRangeState(RangeState state) {
    rangeState = state;
    refreshDrawableState();
  }

  @Override protected int[] onCreateDrawableState(int extraSpace) {
    int[] state = super.onCreateDrawableState(extraSpace + 5);
    if (isSelectable) mergeDrawableStates(state, STATE_SELECTABLE);
    if (isCurrentMonth) mergeDrawableStates(state, STATE_CURRENT_MONTH);
    if (isToday) mergeDrawableStates(state, STATE_TODAY);
    if (isHighlighted) mergeDrawableStates(state, STATE_HIGHLIGHTED);
    if (rangeState == RangeState.FIRST) mergeDrawableStates(state, STATE_RANGE_FIRST);
    else if (rangeState == RangeState.MIDDLE) mergeDrawableStates(state, STATE_RANGE_MIDDLE);
    else if (rangeState == RangeState.LAST) mergeDrawableStates(state, STATE_RANGE_LAST);
    return state;
  }
}
