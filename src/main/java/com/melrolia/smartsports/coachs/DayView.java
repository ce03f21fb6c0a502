/*
 * Draws one month as a grid of 7 columns by 6 rows. The month starts at 00:00 on the first day of
 * the month taken from CalendarController's time. A day is in the plan when its offset from the
 * CoachInfo start time falls inside the schedule array: a day with km gets one fill and its target
 * km, and a rest day gets another fill. loadEvents sums run distances per day from HistoryDao and
 * tells the listener. handleOnResume and handleOnPause keep a midnight redraw posted. Call
 * reloadView whenever CalendarController's time changes, before loadEvents, because loadEvents
 * queries from the month field.
 */
package com.melrolia.smartsports.coachs;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.melrolia.smartsports.runhistory.CalendarController;
import com.melrolia.smartsports.runhistory.HistoryDao;
import com.melrolia.smartsports.runhistory.HistoryData;

import java.util.Calendar;

/**
 * One month of the coach calendar (the month of CalendarController's time): each day shows its
 * number, the plan's km for the day and the km run. Tapping a plan day opens its day dialog.
 */
public class DayView extends View {
    /**
     * Six rows are enough: at most 6 leading blank cells plus 31 days is 37 cells, within 42.
     */
    private static final int ROWS = 6;
    private final CoachCalenderActivity activity;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Calendar month = Calendar.getInstance();
    // km of each plan day; the plan's type and level are read before the switcher makes its pages
    private final float[] schedule;
    /**
     * May stay null, in which case loadEvents tells no one.
     */
    private EventLoaderListener listener;
    /**
     * Plan fills, target km and km run are drawn only while this is true; the day number and
     * today's frame are always drawn.
     */
    private boolean drawEvent;
    // km run on each day of the month, null until loaded
    private float[] ranKm;
    /**
     * At midnight it redraws so today's frame moves, then reposts itself for the following
     * midnight.
     */
    private final Runnable midnightUpdater = new Runnable() {
        @Override
        public void run() {
            invalidate();
            handleOnResume();
        }
    };

    public DayView(CoachCalenderActivity activity) {
        super(activity);
        this.activity = activity;
        // Read once, so this view keeps the schedule of the type and level it was built with.
        schedule = CoachUtils.getSchedule(activity.getSportType(), activity.getLevelId());
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the text follows the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        reloadView();
    }

    public void setEventLoaderListener(EventLoaderListener listener) {
        this.listener = listener;
    }

    /** Redraws at the next midnight, so that the mark of today moves on. */
    public void handleOnResume() {
        // Removing first keeps at most one midnight post pending across repeated resumes.
        removeCallbacks(midnightUpdater);
        // The delay runs to the next local midnight, so a call at 23:30 fires 30 minutes later.
        postDelayed(midnightUpdater, startOfDay(System.currentTimeMillis(), 1) - System.currentTimeMillis());
    }

    public void handleOnPause() {
        removeCallbacks(midnightUpdater);
    }

    /** Shows the month of the calendar's selected time. */
    public void reloadView() {
        // Truncated to midnight and then moved to day 1, so month is 00:00 on the first; target
        // and loadEvents count from it.
        month.setTimeInMillis(startOfDay(CalendarController.getTime(), 0));
        month.set(Calendar.DAY_OF_MONTH, 1);
        invalidate();
    }

    public void resetEvents() {
        // Forces the next loadEvents(false) to query again; until then no km run is drawn.
        ranKm = null;
        invalidate();
    }

    public void loadEvents(boolean force) {
        // An unforced call reuses an already loaded month; LeftArrowListener forces a reload after
        // moving the month.
        if (ranKm != null && !force) {
            return;
        }
        Calendar end = (Calendar) month.clone();
        // The end is 00:00 on the first of the next month.
        end.add(Calendar.MONTH, 1);
        // 31 slots fit any month; the index is the day of month minus 1, so a run on the 5th adds
        // to km[4].
        float[] km = new float[31];
        Calendar day = Calendar.getInstance();
        for (HistoryData run : HistoryDao.queryByTimeRange(getContext(), month.getTimeInMillis(), end.getTimeInMillis())) {
            day.setTimeInMillis(run.startTimeMillis);
            // Several runs on one day add up: runs of 3.2 and 2.0 give 5.2.
            km[day.get(Calendar.DAY_OF_MONTH) - 1] += run.distance;
        }
        ranKm = km;
        if (listener != null) {
            // changed is always true here, and the array passed on is the same one this view draws
            // from.
            listener.onDataChanged(true, km);
        }
        invalidate();
    }

    public void setDrawEvent(boolean drawEvent) {
        this.drawEvent = drawEvent;
        invalidate();
    }

    /**
     * Midnight of time's day shifted by addDays: 15:42 on the 10th with addDays 1 gives 00:00 on
     * the 11th.
     */
    private static long startOfDay(long time, int addDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, addDays);
        return calendar.getTimeInMillis();
    }

    /** Weeks start on Monday where the locale says so, else on Saturday, as the weekday header. */
    private int leadingDays() {
        // Example: when the 1st is a Wednesday and weeks start Monday, (4 - 2 + 7) % 7 = 2 blank
        // cells; with a Saturday start it is (4 - 7 + 7) % 7 = 4.
        int first = month.getFirstDayOfWeek() == Calendar.MONDAY ? Calendar.MONDAY : Calendar.SATURDAY;
        return (month.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
    }

    /** The plan's km for a day of this month (0 = rest), or -1 outside the plan. */
    private float target(int dayOfMonth) {
        CoachInfo info = activity.getCoachInfo();
        // With no plan, every day counts as outside it.
        if (info.coachId == null) {
            return -1;
        }
        // dayOfMonth is counted from 0 here: 0 is the first of the month.
        long day = startOfDay(month.getTimeInMillis(), dayOfMonth);
        // Days since the plan's first day, rounded so that a 23-hour or 25-hour day still counts
        // as one whole day: 23 h / 24 h = 0.96 rounds to 1.
        int index = Math.round((day - startOfDay(info.startTime, 0)) / 86400000f);
        return index >= 0 && index < schedule.length ? schedule[index] : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) ROWS;
        long today = startOfDay(System.currentTimeMillis(), 0);
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 0; d < days; d++) {
            // Cells count from the top-left: with 2 leading days, d = 9 is cell 11, which is row
            // 1, column 4.
            int cell = leadingDays() + d;
            float x = (cell % 7) * cellWidth;
            float y = (cell / 7) * cellHeight;
            // When plan data is off, -1 suppresses both the fill and the target text.
            float target = drawEvent ? target(d) : -1;
            if (target >= 0) {
                // A target above 0 is a run day and 0 is a rest day, each with its own fill.
                paint.setColor(target > 0 ? 0xFFFFD6E2 : 0xFFDDF2F2);
                canvas.drawRect(x + 2, y + 2, x + cellWidth - 2, y + cellHeight - 2, paint);
            }
            if (startOfDay(month.getTimeInMillis(), d) == today) {
                // The same Paint draws fills and text afterwards, so its style is set back to FILL
                // right after the frame.
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFF1565C0);
                canvas.drawRect(x + 2, y + 2, x + cellWidth - 2, y + cellHeight - 2, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(0xFF333333);
            canvas.drawText(String.valueOf(d + 1), x + cellWidth / 2, y + cellHeight * 0.35f, paint);
            if (target > 0) {
                paint.setColor(0xFFF22565);
                // Concatenating the float prints one decimal at least, so 5 km shows as 5.0.
                canvas.drawText(target + "", x + cellWidth / 2, y + cellHeight * 0.65f, paint);
            }
            if (drawEvent && ranKm != null && ranKm[d] > 0) {
                paint.setColor(0xFF05989C);
                // One decimal, formatted for the default locale.
                canvas.drawText(String.format("%.1f", ranKm[d]), x + cellWidth / 2, y + cellHeight * 0.92f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The inverse of onDraw's layout, row times 7 plus column: a tap in row 2, column 3 is
            // cell 17.
            int cell = (int) (event.getY() / (getHeight() / (float) ROWS)) * 7 + (int) (event.getX() / (getWidth() / 7f));
            int d = cell - leadingDays();
            float target = target(d);
            // Blank cells and days outside the plan do nothing.
            if (d >= 0 && d < month.getActualMaximum(Calendar.DAY_OF_MONTH) && target >= 0) {
                // the history opened from the day dialog shows this day
                CalendarController.setTime(startOfDay(month.getTimeInMillis(), d));
                CoachProgress progress = new CoachProgress();
                progress.expectedDistance = target;
                progress.totalDistance = ranKm != null ? ranKm[d] : 0;
                // Only today's run day can start a run; rest days and other dates only show
                // progress.
                progress.canStartRun = target > 0
                        && startOfDay(month.getTimeInMillis(), d) == startOfDay(System.currentTimeMillis(), 0);
                activity.showCoachInfoDialog(progress);
            }
        }
        // Consuming every event, ACTION_DOWN included, is what lets the later ACTION_UP reach this
        // view.
        return true;
    }
}
