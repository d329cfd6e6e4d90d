/*
 * Draws a CalendarModel month as a header with title, arrows and weekday names, a 7x6 grid of day
 * numbers with action icons, and a bottom bar holding a today label. onMeasure derives the cell
 * size from the width and builds the gradients. onDraw paints the header, the grid background, the
 * cell values and the bottom bar in that order, all with one shared Paint whose shader, colour,
 * size and alignment each step sets again. Taps are handled on finger release: the arrows move the
 * model by a month and redraw, while the today label and enabled day cells are reported to the
 * CalendarListener.
 */
package com.caldavik.uflowers.api;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caldavik.uflowers.R;
import com.caldavik.uflowers.SettingsManager;

import java.util.Calendar;

public class CalendarView extends View {

	private static final int HEADER_HEIGHT = 40;

	/**
	 * White at partial and at zero alpha, laid over the top half of the header.
	 */
	private static final int HEADER_COLOR_ALPHA_1 = 0x99FFFFFF;

	private static final int HEADER_COLOR_ALPHA_2 = 0x00FFFFFF;

	/**
	 * Width of the tap zone at each header edge for previous and next, independent of the arrow
	 * bitmaps' size.
	 */
	private static final int ARROW_BUTTON_WIDTH = 42;

	private static final int TEXT_CELL_SIZE = 12;

	private static final int TEXT_HEADER_COLOR = 0xAF000000;

	private static final int TEXT_HEADER_SIZE = 14;

	private static final int WEEK_NAMES_TEXT_SIZE = 10;

	private static final int THEME_1_HEADER_COLOR_1 = 0x66FF4B00;

	private static final int THEME_1_HEADER_COLOR_2 = 0x66FFB000;

	private static final int THEME_2_HEADER_COLOR_1 = 0x66AAFF00;

	private static final int THEME_2_HEADER_COLOR_2 = 0x66BBAA00;

	private static final int COLOR_LINE = 0x55FFFFFF;

	/**
	 * Upper bound on cell height; cells narrower than this are square.
	 */
	private static final int CELL_HEIGHT_PREFER = 64;

	private static final int COLOR_FOR_BG = 0x77CCCCCC;

	private static final int TODAY_BUTTON_COLOR = 0xAF000000;

	/**
	 * X of the today label and left edge of its tap zone.
	 */
	private static final int TODAY_BUTTON_OFFSET = 7;

	private static final int BOTTOM_HEIGHT = 18;

	/**
	 * Full alpha, set at the start of each drawing step.
	 */
	private static final int NOT_TRANSPARMENT_CONST = 0xff;

	private static final int TEXT_CELL_TODAY_COLOR = 0xFF1451FF;

	private static final int TEXT_CELL_COLOR = 0xFF333333;

	private static final int TEXT_CELL_NO_ACTIVE_COLOR = 0xFF999999;

	private static final int LEFT_RIGHT_PADDING = 7;

	private static final int BOTTOM_PADDING = 3;

	private LinearGradient headerGradient;

	private LinearGradient headerGradientAlpha;

	private LinearGradient bottomGradient;

	private int cellWidth;

	private int cellHeight;

	/**
	 * Height of the six grid rows; the bottom bar starts below it.
	 */
	private int cellsContentHeight;

	private CalendarModel calendarModel;

	private Paint paint;

	private Bitmap leftArrow;

	private Bitmap rightArrow;

	private int todayButtonWidth;

	private int headerColor1;

	private int headerColor2;

	private Bitmap dropSpray;

	private Bitmap dropFertil;

	private Bitmap dropWater;

	private int headerHeight;

	private int headerTextSize;

	private int weekNamesTextSize;

	private int cellTextSize;

	private int bottomHeight;

	private String[] monthNames;

	private String[] weekNames;

	/**
	 * The same names with the last entry of weekNames moved to the front.
	 */
	private String[] weekNamesFromSun;

	private String todayString;

	private CalendarListener calendarListener;

	public CalendarModel getCalendarModel() {
		return calendarModel;
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The constants are pixel fallbacks.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CalendarView);
		headerHeight = a.getDimensionPixelSize(R.styleable.CalendarView_headerHeight, HEADER_HEIGHT);
		headerTextSize = a.getDimensionPixelSize(R.styleable.CalendarView_headerTextSize, TEXT_HEADER_SIZE);
		bottomHeight = a.getDimensionPixelSize(R.styleable.CalendarView_bottomSize, BOTTOM_HEIGHT);
		cellTextSize = a.getDimensionPixelSize(R.styleable.CalendarView_cellTextSize, TEXT_CELL_SIZE);
		weekNamesTextSize = a.getDimensionPixelSize(R.styleable.CalendarView_weekNamesTextSize, WEEK_NAMES_TEXT_SIZE);
		a.recycle();
		// init measures the today label, so headerTextSize must be read before it runs.
		init(context);
	}

	private void init(Context context) {
		Calendar calendar = Calendar.getInstance();
		Resources res = context.getResources();
		// Calendar.MONTH is zero-based, matching the model's month.
		this.calendarModel = new CalendarModel(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		initLocalValues(res);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(headerTextSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// Measured in the bold face and header size that drawBottom uses for the label, so the tap
		// zone matches the drawn text.
		todayButtonWidth = (int) paint.measureText(todayString);

		leftArrow = BitmapFactory.decodeResource(res, R.drawable.c_left);
		rightArrow = BitmapFactory.decodeResource(res, R.drawable.c_right);

		dropFertil = BitmapFactory.decodeResource(res, R.drawable.drop_fertil);
		dropSpray = BitmapFactory.decodeResource(res, R.drawable.drop_spray);
		dropWater = BitmapFactory.decodeResource(res, R.drawable.drop_water);
		setPadding(LEFT_RIGHT_PADDING, 0, LEFT_RIGHT_PADDING, BOTTOM_PADDING);
		SettingsManager settingsManager = SettingsManager.getInstance(context);
		
		applyTheme(settingsManager.getThemeInt());

	}

	/**
	 * The first theme picks the first colour pair; any other value picks the second.
	 */
	private void applyTheme(int theme) {
		if (theme == SettingsManager.Theme.THEME1) {
			headerColor1 = THEME_1_HEADER_COLOR_1;
			headerColor2 = THEME_1_HEADER_COLOR_2;
		} else {
			headerColor1 = THEME_2_HEADER_COLOR_1;
			headerColor2 = THEME_2_HEADER_COLOR_2;
		}
	}

	/**
	 * Public so the localised strings can be reloaded; invalidate repaints with them.
	 */
	public void initLocalValues(Resources res) {
		this.todayString = res.getString(R.string.calendar_today);
		this.monthNames = res.getStringArray(R.array.month_names);
		this.weekNames = res.getStringArray(R.array.week_names);
		weekNamesFromSun = new String[weekNames.length];
		// Rotates right by one, e.g. names A..G become G, A..F.
		System.arraycopy(weekNames, 0, weekNamesFromSun, 1, weekNamesFromSun.length - 1);
		weekNamesFromSun[0] = weekNames[weekNames.length - 1];
		invalidate();
	}

	public String getHeaderTitle() {
		StringBuffer sb = new StringBuffer();
		// Indexed by the zero-based month, so monthNames needs entries 0..11.
		sb.append(monthNames[calendarModel.getMonth()]);
		sb.append(" ");
		sb.append(calendarModel.getYear());
		return sb.toString();
	}

	public String[] getWeekNames() {
		return calendarModel.isFirstSunday() ? weekNamesFromSun : weekNames;
	}

	/**
	 * The width is used as given in any mode. The height is exact when requested, otherwise header
	 * plus grid plus bottom bar. E.g. width 490 gives cellWidth 70, cellHeight capped at 64 and a
	 * grid 384 high.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measuredWidth(widthMeasureSpec);
		cellWidth = measuredWidth / CalendarModel.CELL_X_SIZE;

		cellHeight = cellWidth > CELL_HEIGHT_PREFER ? CELL_HEIGHT_PREFER : cellWidth;
		cellsContentHeight = cellHeight * CalendarModel.CELL_Y_SIZE;

		int measuredHeight = measuredHeight(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);

		// Gradients are rebuilt on each measure because the bottom one depends on the grid height
		// just computed.
		headerGradient = new LinearGradient(0, getPaddingTop(), 0, headerHeight, headerColor1, headerColor2,
				Shader.TileMode.CLAMP);
		headerGradientAlpha = new LinearGradient(0, getPaddingTop(), 0, headerHeight, HEADER_COLOR_ALPHA_1,
				HEADER_COLOR_ALPHA_2, Shader.TileMode.CLAMP);
		bottomGradient = new LinearGradient(0, headerHeight + cellsContentHeight, 0, headerHeight + cellsContentHeight
				+ bottomHeight, headerColor1, headerColor2, Shader.TileMode.CLAMP);

	}

	private int measuredWidth(int measureSpec) {
		return MeasureSpec.getSize(measureSpec);
	}

	/**
	 * Any mode other than EXACTLY, AT_MOST included, returns the content height without limiting
	 * it to specSize.
	 */
	private int measuredHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = headerHeight + cellsContentHeight + bottomHeight;
		}
		return result;
	}

	public void setFirstDaySun(boolean aFirstDaySun) {
		// setFirstSunday already rebuilds when the setting changes; the following today(true) also
		// rebuilds when it does not, so the grid always returns to today's month.
		if (aFirstDaySun != calendarModel.isFirstSunday()) {
			calendarModel.setFirstSunday(aFirstDaySun);
		}
		calendarModel.today(true);
		invalidate();
	}

	public void setCalendarListener(CalendarListener calendarListener) {
		this.calendarListener = calendarListener;
	}

	private void drawHeader(Canvas canvas) {
		paint.setAlpha(NOT_TRANSPARMENT_CONST);
		paint.setShader(headerGradient);
		canvas.drawRect(0, getPaddingTop(), getMeasuredWidth(), headerHeight, paint);
		paint.setShader(headerGradientAlpha);
		// A second pass over the top half only, giving the header a lighter upper band.
		canvas.drawRect(0, getPaddingTop(), getMeasuredWidth(), headerHeight / 2, paint);
		paint.setShader(null);
		paint.setColor(TEXT_HEADER_COLOR);
		paint.setTextSize(headerTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// The title baseline sits one descent above the header's middle.
		canvas.drawText(getHeaderTitle(), getMeasuredWidth() / 2, headerHeight / 2 - paint.descent(), paint);
		// Both arrows are centred vertically in the header, inset by the left and right padding.
		int arrowsCenter = headerHeight / 2 - leftArrow.getHeight() / 2;
		canvas.drawBitmap(leftArrow, getPaddingLeft(), arrowsCenter, paint);
		canvas.drawBitmap(rightArrow, getMeasuredWidth() - getPaddingRight() - rightArrow.getWidth(), arrowsCenter,
				paint);

		paint.setTextSize(weekNamesTextSize);
		String[] names = getWeekNames();
		// The alignment is still CENTER from the title, so each name is centred in its column,
		// with its baseline at the header's bottom edge.
		int x = cellWidth / 2;
		float y = headerHeight - paint.descent();
		for (String text : names) {
			canvas.drawText(text, x, y, paint);
			x += cellWidth;
		}
	}

	private void drawBottom(Canvas canvas) {
		paint.setAlpha(NOT_TRANSPARMENT_CONST);
		paint.setShader(bottomGradient);
		// Fills from the grid's bottom to the measured height minus the bottom padding.
		canvas.drawRect(0, headerHeight + cellsContentHeight, getMeasuredWidth(),
				getMeasuredHeight() - getPaddingBottom(), paint);
		paint.setShader(null);
		paint.setColor(TEXT_HEADER_COLOR);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(headerTextSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// Left-aligned at TODAY_BUTTON_OFFSET, with the baseline near the bar's middle.
		canvas.drawText(todayString, TODAY_BUTTON_OFFSET, headerHeight + cellsContentHeight + bottomHeight / 2
				+ paint.descent(), paint);
	}

	private void drawCalendarBackground(Canvas canvas) {
		paint.setAlpha(NOT_TRANSPARMENT_CONST);
		paint.setShader(null);
		paint.setColor(COLOR_FOR_BG);
		// Extends one pixel past the grid so the last horizontal line lies on the background.
		canvas.drawRect(0, headerHeight, getMeasuredWidth(), headerHeight + cellsContentHeight + 1, paint);
		paint.setColor(COLOR_LINE);
		// Anti-aliasing is off for crisp one-pixel lines; drawCalendarValues turns it back on, so
		// that step must follow this one.
		paint.setAntiAlias(false);
		paint.setStrokeWidth(1);
		int y = headerHeight;
		// Seven horizontal lines bound six rows; the vertical lines fall at x = 0, cellWidth, ...,
		// 6 * cellWidth.
		for (int i = 0; i < CalendarModel.CELL_Y_SIZE + 1; i++) {
			canvas.drawLine(0, y, getMeasuredWidth(), y, paint);
			y += cellHeight;
		}
		int x = 0;
		for (int i = 0; i < CalendarModel.CELL_X_SIZE; i++) {
			canvas.drawLine(x, headerHeight, x, headerHeight + cellsContentHeight, paint);
			x += cellWidth;
		}
	}

	/**
	 * Walks the cells in row-major order, centring each number in its cell. The number is in
	 * today's colour for today's enabled cell, dark for other enabled cells and grey for disabled
	 * ones. Each action icon is drawn only when every bit of that action's byte is set. Icons line
	 * up leftwards from the cell's bottom-right corner in the order fertilizer, spray, water.
	 */
	public void drawCalendarValues(Canvas canvas) {
		int halfCellWidth = cellWidth / 2;
		int halfCellHeight = cellHeight / 2;
		int x = halfCellWidth;
		int y = headerHeight + halfCellHeight;

		paint.setAntiAlias(true);
		paint.setShader(null);
		paint.setTextSize(cellTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAlpha(NOT_TRANSPARMENT_CONST);
		CalendarCell[] calendarCell = calendarModel.getCalendarCells();
		for (int i = 0; i < calendarCell.length; i++) {
			CalendarCell cell = calendarCell[i];
			if (cell.isEnable()) {
				if (calendarModel.isToday(cell.getValue())) {
					paint.setColor(TEXT_CELL_TODAY_COLOR);
				} else {
					paint.setColor(TEXT_CELL_COLOR);
				}
			} else {
				paint.setColor(TEXT_CELL_NO_ACTIVE_COLOR);
			}
			canvas.drawText(String.valueOf(cell.getValue()), x, y + paint.descent(), paint);

			// Slot of the next drop icon, counted from the cell's bottom-right corner: each icon
			// drawn shifts the next one left by one icon width.
			int dropSlot = 1;

			// Masking the low byte isolates FERTIL, whose bits lie apart from those of the other
			// two actions.
			if ((cell.getActions() & 0xff) == CalendarCell.FERTIL) {
				canvas.drawBitmap(dropFertil, x + halfCellWidth - dropFertil.getWidth(),
						y + halfCellHeight - dropFertil.getHeight(), paint);
				dropSlot++;
			}

			if ((cell.getActions() & 0xff0000) == CalendarCell.SPRAY) {
				canvas.drawBitmap(dropSpray, x + halfCellWidth - dropSpray.getWidth() * dropSlot, y + halfCellHeight
						- dropSpray.getHeight(), paint);
				dropSlot++;
			}

			if ((cell.getActions() & 0xff00) == CalendarCell.WATER) {

				canvas.drawBitmap(dropWater, x + halfCellWidth - dropWater.getWidth() * dropSlot, y + halfCellHeight
						- dropWater.getHeight(), paint);
			}

			// After the seventh cell of a row, x returns to the first column and y moves down a
			// row, e.g. i = 6 ends row 0.
			if ((i + 1) % CalendarModel.CELL_X_SIZE == 0) {
				x = halfCellWidth;
				y += cellHeight;
			} else {
				x += cellWidth;
			}

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawHeader(canvas);
		drawCalendarBackground(canvas);
		drawCalendarValues(canvas);
		drawBottom(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			int curX = (int) event.getX();
			int curY = (int) event.getY();
			performUP(curX, curY);
		}
		return true;
	}

	/**
	 * Zones are tested in order and the first match returns. The arrow zones use raw x without
	 * padding; the today zone has no lower bound. Header taps outside the arrow zones do nothing.
	 */
	public void performUP(int x, int y) {
		// left arrow
		if (x > 0 && x < ARROW_BUTTON_WIDTH && y > getPaddingTop() && y < headerHeight) {
			calendarModel.prev();
			invalidate();
			return;
		}

		// right arrow
		if (x > getMeasuredWidth() - ARROW_BUTTON_WIDTH && x < getMeasuredWidth() && y > getPaddingTop()
				&& y < headerHeight) {
			calendarModel.next();
			invalidate();
			return;
		}

		// today button
		if (x > TODAY_BUTTON_OFFSET && x < (todayButtonWidth + TODAY_BUTTON_OFFSET)
				&& y > headerHeight + cellsContentHeight) {
			if (calendarListener != null) {
				calendarListener.onTodaySelect(calendarModel.getTodayFlowersInfo(),
						calendarModel.getDayTodayDateString());
			}
			invalidate();
			return;
		}

		// calendar body
		if (y > headerHeight && y < headerHeight + cellsContentHeight) {
			performSelectDay(x, y);
		}
	}

	private void performSelectDay(int x, int y) {
		// Subtracting 1 puts a tap exactly on a grid line into the cell before it, e.g. with
		// cellWidth 70, x 70 is column 0 and x 71 column 1. yPos stays at most 5 because performUP
		// only calls this for y inside the grid.
		int xPos = (x - 1) / cellWidth;
		int yPos = (y - 1 - headerHeight) / cellHeight;
		// the width may not divide evenly into columns, so taps at the right edge belong to the last column
		if (xPos >= CalendarModel.CELL_X_SIZE) {
			xPos = CalendarModel.CELL_X_SIZE - 1;
		}

		if (calendarListener != null) {
			CalendarCell calendarCell = calendarModel.getCalendarCell(xPos, yPos);
			// Disabled cells from the neighbouring months are ignored; the date string pairs the
			// day number with the shown month.
			if (calendarCell.isEnable()) {
				calendarListener.onSelect(calendarCell, calendarModel.getDayDateString(calendarCell.getValue()));
			}
		}
	}

}
