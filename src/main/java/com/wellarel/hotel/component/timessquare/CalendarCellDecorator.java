package com.wellarel.hotel.component.timessquare;

import java.util.Date;

/**
 * Implement this to mutate the state / view of a calendar cell after it's been configured for the
 * current month.
 */
public interface CalendarCellDecorator {
  /**
   * Called for each cell with the date it shows, after the cell is set up for the month.
   */
  void decorate(CalendarCellView cellView, Date date);
}
