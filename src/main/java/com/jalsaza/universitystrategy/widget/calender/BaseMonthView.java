/*
 * Lays out and draws one month as a grid of 7 columns and up to 6 rows and turns taps into day
 * selections, while subclasses supply the theme and the per-cell drawing. onMeasure sizes the view
 * from the month's row count and the theme's cell height. onDraw then rebuilds dayGrid and calls
 * the abstract hooks for each day in a fixed order: background, highlight, status, number.
 * handleTap reads dayGrid from the last draw, so taps only resolve after the view has drawn. The
 * range from setRange and the list from setDaysComplete feed isInRange, getDayStatus and
 * isDayComplete, which both the draw hooks and the click listener use.
 */
package com.jalsaza.universitystrategy.widget.calender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Calendar month view base class
 */
public abstract class BaseMonthView extends View {

    /**
     * Reports the tapped date, with whether it is in the completed list and whether it lies within
     * the set range.
     */
    public interface OnDateClickListener {
        void onDateClick(int year, int month, int day, boolean isComplete, boolean isInclude);
    }

    /**
     * rowCount is recomputed per month in onMeasure and drawMonth; the default of 6 covers an
     * unset month.
     */
    protected int columnCount = 7;
    protected int rowCount = 6;
    protected Paint paint;
    /**
     * cellWidth and cellHeight are recomputed from the actual view size on each draw, while
     * baseCellHeight keeps the theme's row height for measuring.
     */
    protected float cellWidth;
    protected float cellHeight;
    protected float baseCellHeight;
    /**
     * Day number per [row][column] from the last draw, with 0 for cells outside the month.
     */
    protected int[][] dayGrid;

    /**
     * Position of the last ACTION_DOWN, compared against ACTION_UP to tell a tap from a drag.
     */
    private int downX = 0;
    private int downY = 0;

    /**
     * Today's date, captured once at construction, with a 1-based month.
     */
    protected int currentYear;
    protected int currentMonth;
    protected int currentDay;
    protected int selectedYear;
    protected int selectedMonth;
    protected int selectedDay;

    /**
     * Bounds used by isInRange and getDayStatus; both checks return their "none" result until both
     * bounds are set.
     */
    private Date startDate;
    private Date endDate;

    protected CalendarTheme theme;

    private int styleMode;

    private OnDateClickListener dateClickListener;

    /**
     * Completed days as dash-separated year-month-day strings, parsed again on every lookup.
     */
    private List<String> completeDays;

    /**
     * Matches the yyyyMMdd strings built in isInRange and getDayStatus.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    protected float density = getResources().getDisplayMetrics().density;

    public BaseMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added to keep months in the range 1 to 12 across
        // this class.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Starts the view on today's month and day.
        setSelectedDate(currentYear, currentMonth, currentDay);

        // initTheme runs inside this constructor, before any subclass constructor body, so an
        // override can rely only on state that already exists; it must set the theme for the cell
        // height and style mode read next and for onDraw.
        initTheme();
        cellHeight = theme == null ? 70 : theme.getCellHeight();
        baseCellHeight = cellHeight;
        styleMode = theme == null ? 0 : theme.getStyleMode();
    }

    public void setYearMonth(int year, int month) {
        // Only stores the month; the row count and grid follow on the next measure and draw.
        this.selectedYear = year;
        this.selectedMonth = month;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Under AT_MOST the width is fixed at 300dp regardless of the offered size; EXACTLY and
        // UNSPECIFIED keep the given size.
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = (int) (300 * density);
        }

        if(selectedYear == 0 || selectedMonth == 0) {
            rowCount = 6;
        } else {
            rowCount = calcRowCount(selectedYear, selectedMonth);
        }

        // Height grows with the month: with 45dp rows, a five-row month measures 225dp and a
        // six-row month 270dp.
        setMeasuredDimension(widthSize, (int) (rowCount * baseCellHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Requires the theme set by initTheme or setTheme.
        canvas.drawColor(theme.getCanvasColor());
        if (styleMode == 1) {
            drawMonth(canvas, selectedYear, selectedMonth, 0, 0);
        } else {
            drawMonth(canvas, selectedYear, selectedMonth, 0, 0);
        }
    }

    private void drawMonth(Canvas canvas, int year, int month, int offsetX, int offsetY) {
        canvas.save();
        canvas.translate(offsetX, offsetY);

        rowCount = calcRowCount(year, month);

        // Cell sizes come from the actual view bounds, so the grid fills the view even if it was
        // laid out at a different height than measured.
        cellWidth = getWidth() * 1.0f / columnCount;
        cellHeight = getHeight() * 1.0f / rowCount;

        // A fresh grid on each draw clears day numbers left over from a previously shown month.
        dayGrid = new int[6][7];
        int dayCount = CalendarUtils.getDaysInMonth(year, month);
        int weekday = CalendarUtils.getFirstDayOfWeek(year, month);

        drawGridRows(canvas, rowCount);
        for (int i = 0; i < dayCount; i++) {
            // weekday is the 1-based cell index of day 1; e.g. weekday 3 puts day 1 at row 0,
            // column 2, and day 6 (i=5) wraps to row 1, column 0.
            int column = (i + weekday - 1) % 7;
            int row = (i + weekday - 1) / 7;
            dayGrid[row][column] = i + 1;

            // The hooks run in this order for each day, so later ones paint over earlier ones;
            // only cells that hold a day are passed.
            drawDayBackground(canvas, column, row, year, month, dayGrid[row][column]);
            drawDayHighlight(canvas, column, row, year, month, dayGrid[row][column]);
            drawDayStatus(canvas, column, row, year, month, dayGrid[row][column]);
            drawDayNumber(canvas, column, row, year, month, dayGrid[row][column]);
        }

        canvas.restore();
    }

    protected void setSelectedDate(int year, int month, int day) {
        this.selectedYear = year;
        this.selectedMonth = month;
        this.selectedDay = day;
    }

    protected int calcRowCount(int year, int month) {
        int rowCount;
        int dayCount = CalendarUtils.getDaysInMonth(year, month);
        int weekday = CalendarUtils.getFirstDayOfWeek(year, month);

        // Counts the occupied cells, leading blanks plus days, and rounds up to whole weeks:
        // weekday 1 with 28 days fills exactly 4 rows, while weekday 7 with 31 days needs 37 cells
        // and so 6 rows.
        if ((weekday + dayCount - 1) % 7 == 0) {
            rowCount = (weekday + dayCount - 1) / 7;
        } else {
            rowCount = (weekday + dayCount - 1) / 7 + 1;
        }

        return rowCount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
                int upY = (int) event.getY();
                // Movement under 10 px on both axes counts as a tap; larger movement is ignored as
                // a drag.
                if (Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) {
                    performClick();
                    // The midpoint of press and release picks the cell.
                    int x = (upX + downX) / 2;
                    int y = (upY + downY) / 2;
                    handleTap(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (styleMode == 1) {
                    break;
                }
                break;
            default:
        }
        // Returning true for every action is needed to keep receiving the ACTION_UP after
        // ACTION_DOWN.
        return true;
    }

    private void handleTap(int x, int y) {
        // Maps pixels to cells with the sizes from the last draw; e.g. with 50 px columns, x=120
        // falls in column 2.
        int row = (int) (y / cellHeight);
        int column = (int) (x / cellWidth);
        // Blank cells outside the month hold 0 and are not selectable.
        if (dayGrid[row][column] == 0) {
            return;
        }
        // Only the day changes; year and month stay the displayed ones, and the redraw is
        // requested before the listener runs.
        setSelectedDate(selectedYear, selectedMonth, dayGrid[row][column]);
        invalidate();
        if (dateClickListener != null) {
            boolean isComplete = isDayComplete(selectedYear, selectedMonth, selectedDay);
            boolean isIncl = isInRange(selectedYear, selectedMonth, selectedDay);
            dateClickListener.onDateClick(selectedYear, selectedMonth, selectedDay, isComplete, isIncl);
        }
    }

    public void setDateClick(OnDateClickListener dateClick) {
        dateClickListener = dateClick;
    }

    public void setTheme(CalendarTheme theme) {
        this.theme = theme;
    }

    protected boolean isInRange(int year, int month, int day) {
        // Without both bounds, no day counts as in range.
        if (startDate == null || endDate == null) {
            return false;
        } else {
            // Zero-pads month and day so the string matches yyyyMMdd; month 3 and day 5 append
            // "0305" after the year.
            StringBuilder builder = new StringBuilder();
            builder.append(year);
            if (month < 10) {
                builder.append(0);
            }
            builder.append(month);
            if (day < 10) {
                builder.append(0);
            }
            builder.append(day);
            try {
                Date date = dateFormat.parse(builder.toString());
                long time = date.getTime();
                long startTime = startDate.getTime();
                long endTime = endDate.getTime();
                // The parsed date is midnight of that day, so a start bound with a later time of
                // day would fail the >= test; the isSameDay check keeps the start day included.
                if (isSameDay(date, startDate) || (time >= startTime && time <= endTime)) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    protected boolean isDayComplete(int year, int month, int day) {
        // A null or empty list means no day is complete.
        if (AppUtils.isCollectionEmpty(completeDays)) {
            return false;
        } else {
            for (String dayText : completeDays) {
                // Each entry needs at least three numeric dash-separated parts; leading zeros
                // parse fine, and an entry that fails to parse is logged and skipped rather than
                // ending the search.
                String[] parts = dayText.split("-");
                try {
                    int tYear = Integer.parseInt(parts[0]);
                    int tMonth = Integer.parseInt(parts[1]);
                    int tDay = Integer.parseInt(parts[2]);
                    if (day == tDay && tMonth == month && year == tYear) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    protected boolean isSameDay(Date day1, Date day2) {
        // Compares the day-of-month, month and year fields in the default time zone, ignoring the
        // time of day.
        return (day1.getDate() == day2.getDate() &&
                day1.getMonth() == day2.getMonth() &&
                day1.getYear() == day2.getYear());
    }

    /**
     * Returns -1 (none), 0 (normal), 1 (begin), 2 (begin and end) or 3 (end).
     */
    protected int getDayStatus(int year, int month, int day) {
        // The status marks where a highlighted band starts and ends within each week row;
        // Date.getDay gives 0 for Sunday and 6 for Saturday.
        int status = -1;
        if (startDate == null || endDate == null) {
            status = -1;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(year);
            if (month < 10) {
                builder.append(0);
            }
            builder.append(month);
            if (day < 10) {
                builder.append(0);
            }
            builder.append(day);
            try {
                Date date = dateFormat.parse(builder.toString());
                int weekday = date.getDay();
                long time = date.getTime();
                long startTime = startDate.getTime();
                long endTime = endDate.getTime();
                if (time >= startTime && time <= endTime) {
                    // The start date or the 1st of the month opens a band; it is also closed (2)
                    // if it is the end date or a Saturday, because the row ends there.
                    if (isSameDay(date, startDate) || day == 1) {
                        if (isSameDay(date, endDate) || weekday == 6) {
                            status = 2;
                        } else {
                            status = 1;
                        }
                    } else if (isSameDay(date, endDate) || CalendarUtils.getDaysInMonth(year, month) == day) {
                        if (isSameDay(date, startDate) || weekday == 0) {
                            status = 2;
                        } else {
                            status = 3;
                        }
                    } else {
                        // Inside the range, Sundays reopen the band and Saturdays close it at the
                        // row edges, while other days continue it (0).
                        if (weekday == 0) {
                            status = 1;
                        } else if (weekday == 6) {
                            status = 3;
                        } else {
                            status = 0;
                        }
                    }
                } else {
                    // A start bound later than midnight leaves its own day below startTime; that
                    // day is still drawn as a band start, closed at once on a Saturday or the
                    // month's last day.
                    if (isSameDay(date, startDate)) {
                        if (weekday == 6 || CalendarUtils.getDaysInMonth(year, month) == day) {
                            status = 2;
                        } else {
                            status = 1;
                        }
                    } else {
                        status = -1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = -1;
            }
        }
        return status;
    }

    /**
     * Stored as given; the range shows on the next redraw.
     */
    public void setRange(Date start, Date end) {
        startDate = start;
        endDate = end;
    }

    public void setDaysComplete(List<String> completeDays) {
        // Holds the caller's list itself, so later changes to that list affect lookups.
        this.completeDays = completeDays;
    }

    protected abstract void initTheme();

    /**
     * Called once per draw before the day cells, with the row count for the current month.
     */
    protected abstract void drawGridRows(Canvas canvas, int rowCount);

    protected abstract void drawDayStatus(Canvas canvas, int column, int row, int year, int month, int day);

    protected abstract void drawDayBackground(Canvas canvas, int column, int row, int year, int month, int day);

    protected abstract void drawDayHighlight(Canvas canvas, int column, int row, int year, int month, int day);

    protected abstract void drawDayNumber(Canvas canvas, int column, int row, int year, int month, int day);
}
