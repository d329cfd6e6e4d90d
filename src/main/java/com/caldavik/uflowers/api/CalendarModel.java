/*
 * Builds the 7x6 grid of cells for one month and marks on each day the spraying, watering and
 * fertilizing actions due for the flowers read from the database. reset() lays the month out from
 * the column of its first weekday and fills the leading and trailing cells with the neighbouring
 * months' day numbers, disabled. loadFlowersInfo() and fillDrops() then stamp each flower's
 * schedules onto the enabled cells. next(), prev(), today() and setFirstSunday() change month,
 * year or week start and then call reset(); until one of them runs, the cells hold no days.
 */
package com.caldavik.uflowers.api;

import com.caldavik.uflowers.db.DatabaseManager;
import com.caldavik.uflowers.db.flowers.FlowersPojo;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CalendarModel {

	/**
	 * Grid columns for a Monday-first week; dayToIndexMap translates Calendar.DAY_OF_WEEK values
	 * into them.
	 */
	private static int MONDAY = 0;
	private static int TUESDAY = 1;
	private static int WEDNESDAY = 2;
	private static int THURSDAY = 3;
	private static int FRIDAY = 4;
	private static int SATURDAY = 5;
	private static int SUNDAY = 6;

	private static final Map<Integer, Integer> dayToIndexMap = new HashMap<Integer, Integer>();
	static {
		dayToIndexMap.put(Calendar.MONDAY, MONDAY);
		dayToIndexMap.put(Calendar.TUESDAY, TUESDAY);
		dayToIndexMap.put(Calendar.WEDNESDAY, WEDNESDAY);
		dayToIndexMap.put(Calendar.THURSDAY, THURSDAY);
		dayToIndexMap.put(Calendar.FRIDAY, FRIDAY);
		dayToIndexMap.put(Calendar.SATURDAY, SATURDAY);
		dayToIndexMap.put(Calendar.SUNDAY, SUNDAY);
	}

	/**
	 * 7 columns by 6 rows give 42 cells, enough for a 31-day month starting in the last column (6
	 * + 31 = 37).
	 */
	public static final int CELL_X_SIZE = 7;

	public static final int CELL_Y_SIZE = 6;

	private static final String ZERO = "0";

	private static final String POINT = ".";
	/**
	 * Day numbers and one-based months below this get a leading zero in makeDateString.
	 */
	private static final int DIGIT_RANGE_LIMIT = 10;

	private static final int MAX_MONTH = 12;

	/**
	 * Milliseconds in a day; fillDrops divides epoch milliseconds by it to compare whole days.
	 */
	public static final int DAY = 1000 * 60 * 60 * 24;

	private Calendar calendar;

	private boolean isFirstSunday;

	/**
	 * Zero-based, as Calendar.MONTH, so 0..11.
	 */
	private int month;

	private int year;

	/**
	 * Cell index of day 1 of the shown month, set by reset(); fillDrops and the today lookup add
	 * day offsets to it.
	 */
	private int idx;

	private CalendarCell[] calendarCells;

	private int todayDay;

	private int todayMonth;

	private int todayYear;

	private HashMap<Long, Integer> todayFlowersInfo = new HashMap<Long, Integer>();

	/**
	 * Starts on today's month, but leaves all 42 cells blank until reset() runs.
	 */
	public CalendarModel(int todayYear, int todayMonth, int todayDay) {
		this.calendar = Calendar.getInstance();
		calendarCells = new CalendarCell[CELL_X_SIZE * CELL_Y_SIZE];
		for (int i = 0; i < calendarCells.length; i++) {
			calendarCells[i] = new CalendarCell();
		}
		this.todayMonth = todayMonth;
		this.todayYear = todayYear;
		this.todayDay = todayDay;
		this.year = todayYear;
		this.month = todayMonth;
	}

	public CalendarCell getCalendarCell(int x, int y) {
		// Row-major layout: cell (x, y) is at y * 7 + x, e.g. (3, 2) is index 17.
		return calendarCells[y * CELL_X_SIZE + x];
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	private void reset() {
		// Clearing first makes the calendar stand at midnight of day 1, with no fields left over
		// from earlier months.
		calendar.clear();
		if (isFirstSunday) {
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		} else {
			calendar.setFirstDayOfWeek(Calendar.MONDAY);
		}
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int firstDayOfMonth = calendar.get(Calendar.DAY_OF_WEEK);
		int daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Sunday-first shifts the column by one, e.g. a Monday 1st goes to column 1 and a Sunday
		// 1st to column 0.
		idx = getStartIndexOfDay(firstDayOfMonth, isFirstSunday);
		int count = 1;
		// Enabled cells take days 1..daysOfMonth from idx on, e.g. idx 2 and a 30-day month fill
		// cells 2..31.
		for (int i = idx; i < idx + daysOfMonth; i++) {
			calendarCells[i].setEnable(true);
			calendarCells[i].clearActions();
			calendarCells[i].clearFlowerInfo();
			calendarCells[i].setValue(count++);
		}
		count = 1;
		// Trailing cells count 1, 2, ... as the next month's days and stay disabled.
		for (int i = idx + daysOfMonth; i < calendarCells.length; i++) {
			calendarCells[i].setValue(count++);
			calendarCells[i].clearActions();
			calendarCells[i].clearFlowerInfo();
			calendarCells[i].setEnable(false);
		}
		// One day back is the previous month's last day, so its length numbers the leading cells
		// downwards, e.g. idx 3 after a 31-day month gives 29, 30, 31.
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = idx - 1; i >= 0; i--) {
			calendarCells[i].setValue(daysOfMonth--);
			calendarCells[i].clearActions();
			calendarCells[i].clearFlowerInfo();
			calendarCells[i].setEnable(false);
		}
		// Returns to day 1 because next() and prev() read the shown month from this calendar.
		calendar.add(Calendar.DAY_OF_YEAR, 1);

		// Must run after idx is set and the cells are cleared, because fillDrops writes relative
		// to idx and only ORs into cells.
		loadFlowersInfo();
		if (todayMonth == month && todayYear == year) {
			todayFlowersInfo.clear();
			// Today's cell lies todayDay - 1 past idx; its entries are copied, so clearing that
			// cell later does not empty todayFlowersInfo.
			todayFlowersInfo.putAll(calendarCells[idx + todayDay - 1].getFlowersInfo());
		}
	}

	public void next() {
		// Before December (curMonth below 12) the month just advances; after it the month wraps to
		// January of the next year.
		int curMonth = calendar.get(Calendar.MONTH) + 1;
		if (curMonth < MAX_MONTH) {
			month++;
		} else {
			month = 0;
			year++;
		}
		reset();
	}

	public void prev() {
		// January (curMonth -1) wraps to December of the previous year.
		int curMonth = calendar.get(Calendar.MONTH) - 1;
		if (curMonth < 0) {
			month = 11;
			year--;
		} else {
			month--;
		}
		reset();
	}

	/**
	 * Rebuilds only when the shown month differs from today's or force is set.
	 */
	public void today(boolean force) {
		if (month == todayMonth && year == todayYear) {
			if (force) {
				reset();
			}
		} else {
			month = todayMonth;
			year = todayYear;
			reset();
		}
	}

	public CalendarCell[] getCalendarCells() {
		return calendarCells;
	}
	
	public boolean isFirstSunday() {
		return isFirstSunday;
	}

	public void setFirstSunday(boolean isFirstSunday) {
		this.isFirstSunday = isFirstSunday;
		// Columns move with the week start, so the grid is rebuilt on today's month.
		today(true);
	}

	public static int getStartIndexOfDay(int firstDayOfMonth, boolean isFirstSunday) {
		// A value outside Calendar.SUNDAY..SATURDAY makes get return null, and unboxing it throws
		// NullPointerException.
		int result = dayToIndexMap.get(firstDayOfMonth);
		if (isFirstSunday) {
			result = (result + 1) % CELL_X_SIZE;
		}
		return result;
	}

	public boolean isToday(int value) {
		// Matches a day number only while today's month and year are shown.
		return todayDay == value && month == todayMonth && year == todayYear;
	}

	public HashMap<Long, Integer> getTodayFlowersInfo() {
		return todayFlowersInfo;
	}

	public void setTodayFlowersInfo(HashMap<Long, Integer> todayFlowersInfo) {
		this.todayFlowersInfo = todayFlowersInfo;
	}

	/**
	 * For each flower, each of the three schedules with a positive interval is stamped onto the
	 * month; an interval of zero or less skips that action.
	 */
	private synchronized void loadFlowersInfo() {
		
		final Collection<FlowersPojo> flowersResults = DatabaseManager.getInstance(null).getFlowersDAO()
				.getAllFlowers(null);

		// A separate Calendar keeps the grid calendar on day 1; this one keeps the current time of
		// day, which the division by DAY in fillDrops drops.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		long firstDayOfCurrentMonth = calendar.getTimeInMillis();
		int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		for (FlowersPojo flower : flowersResults) {
			long startDate = flower.getSprayingStartDate().getFieldValue();
			int step = flower.getSprayingInt().getFieldValue();
			long id = flower.getId().getFieldValue();
			if (step > 0) {
				fillDrops(id, CalendarCell.SPRAY, startDate, firstDayOfCurrentMonth, daysInMonth, step);
			}
			startDate = flower.getWateringStartDate().getFieldValue();
			step = flower.getWateringInt().getFieldValue();
			if (step > 0) {
				fillDrops(id, CalendarCell.WATER, startDate, firstDayOfCurrentMonth, daysInMonth, step);
			}
			startDate = flower.getFertilizerStartDate().getFieldValue();
			step = flower.getFertilizerInt().getFieldValue();
			if (step > 0) {
				fillDrops(id, CalendarCell.FERTIL, startDate, firstDayOfCurrentMonth, daysInMonth, step);
			}
		}
	}

	private void fillDrops(long id, int drop, long startDate, long firstDayOfCurrentMonth, int daysInMonth, int step) {
		// Whole days from the start date to the month's first day. When it is positive the
		// schedule began earlier, and the first due day is found by getStartDay, e.g. offset 10
		// and step 3 give index 2, so days 3, 6, 9, ... When it is zero or negative the schedule
		// starts at index -offset, or after this month when -offset reaches daysInMonth, and then
		// nothing is marked.
		long offset = firstDayOfCurrentMonth / DAY - startDate / DAY;
		int startIdx = -1;
		if (offset > 0) {
			startIdx = getStartDay(offset, daysInMonth, step);
		} else if (-offset < daysInMonth) {
			startIdx = (int) -offset;
		}

		if (startIdx > -1) {
			// Stamps every step-th day to the month's end on both the cell's combined mask and its
			// per-flower map.
			for (int i = startIdx; i < daysInMonth; i += step) {
				calendarCells[idx + i].setAction(drop);
				calendarCells[idx + i].setFlowerInfo(id, drop);
			}
		}

	}

	/**
	 * Returns the smallest i below daysInMonth with (i + offset) divisible by step, or -1 when
	 * there is none.
	 */
	public static int getStartDay(long offset, int daysInMonth, int step) {
		int result = -1;
		for (int i = 0; i < daysInMonth; i++) {
			if ((i + offset) % step == 0) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * The month is zero-based and printed plus one, e.g. day 5 and month 0 give "05.01." followed
	 * by the unpadded year.
	 */
	public String makeDateString(int day, int month, int year){
		StringBuffer sb = new StringBuffer();
		if (day < DIGIT_RANGE_LIMIT) {
			sb.append(ZERO);
		}
		sb.append(day);
		sb.append(POINT);
		if (month + 1 < DIGIT_RANGE_LIMIT) {
			sb.append(ZERO);
		}
		sb.append(month + 1);
		sb.append(POINT);
		sb.append(year);
		return sb.toString();
	}

	public String getDayTodayDateString() {
		return makeDateString(todayDay, todayMonth, todayYear);
	}

	public String getDayDateString(int value) {

		// Formats a day number of the shown month and year.
		return makeDateString(value, month, year);
	}

}
