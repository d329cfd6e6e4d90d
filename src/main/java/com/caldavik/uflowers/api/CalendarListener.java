/*
 * Callbacks the calendar view fires when an enabled day cell or its today label is tapped.
 */
package com.caldavik.uflowers.api;

import java.util.HashMap;

public interface CalendarListener {
	public void onSelect(CalendarCell selected, String selectedStr);

	public void onTodaySelect(HashMap<Long, Integer> todayFlowersInfo, String todayDayAndMonth);

}
