/*
 * Draws a grid of period cells (mCols by mRows, each mCellHeight tall) and leaves the subclass to
 * map cells to times through cellTime, cellOf, label and step. reloadEvents queries the runs of
 * the shown period on a worker thread, then, inside a runnable posted to mHandler, flags each cell
 * that holds a run start so onDraw can add its dot. mGeneration lets clearCachedEvents or a newer
 * load cancel a result that is still in flight. A fling prepares the switcher's other view (time,
 * today timer, events), cleans up this one and only then shows the next. mTodayUpdater refreshes
 * mToday at each day start.
 */
package com.melrolia.smartsports.runhistory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import java.util.List;

/**
 * The period grid behind AntaMonthView (days), AntaYearView (months) and AntaSixYearView (years).
 * Cells that hold runs get a dot. A tap selects the cell in CalendarController and sends the
 * panel message (if any) and CMD_VIEW_INFO with the cell's records; a horizontal fling flips the
 * switcher to the next or previous period and sends CMD_UPDATE_TIME.
 */
abstract class AntaCalendarView extends View {

	/**
	 * Called after each completed load with allDataLoad true and the shown period's run list as
	 * object.
	 */
	public interface EventLoaderListener {
		void loadComplete(boolean allDataLoad, Object object);
	}

	/**
	 * ARGB colours: today's label, the filled circle behind the selected cell, and the run dot;
	 * the selected cell's label and dot are drawn white on its circle.
	 */
	private static final int COLOR_TEXT = 0xFF333333;
	private static final int COLOR_TODAY = 0xFFEF6C00;
	private static final int COLOR_SELECTED = 0xFF1565C0;
	private static final int COLOR_EVENT = 0xFF43A047;

	private final ViewSwitcher mSwitcher;
	private final Handler mHandler;
	private final int mCols;
	private final int mRows;
	/**
	 * Message code for the totals panel; 0 means none, and then reloadEvents skips the extra
	 * queryCell.
	 */
	private final int mPanelMsg;
	private final float mCellHeight;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector mGesture;
	/**
	 * Scratch time reused for every cell in onDraw, so drawing allocates nothing per cell.
	 */
	private final Time mCell = new Time();
	/**
	 * The shown period and selected cell; the subclasses read it to lay out their grid.
	 */
	protected final Time mTime = new Time();
	protected final Time mToday = new Time();
	/**
	 * One flag per cell; it is null until a load completes and again after clearCachedEvents,
	 * which hides the dots and lets reloadEvents(false) load.
	 */
	private boolean[] mMarked;
	private boolean mDrawEvent = true;
	private int mGeneration;
	private EventLoaderListener mListener;

	/**
	 * Each run refreshes today, redraws and queues itself for the next day start.
	 */
	private final Runnable mTodayUpdater = new Runnable() {
		@Override
		public void run() {
			handleOnResume();
			invalidate();
			restartCurrentTimeUpdates();
		}
	};

	/**
	 * cellHeightDp is turned into pixels; text is 15 sp; the shown time starts at now.
	 */
	AntaCalendarView(Context context, ViewSwitcher switcher, Handler handler, int cols, int rows,
			int cellHeightDp, int panelMsg) {
		super(context);
		mSwitcher = switcher;
		mHandler = handler;
		mCols = cols;
		mRows = rows;
		mPanelMsg = panelMsg;
		float density = getResources().getDisplayMetrics().density;
		mCellHeight = cellHeightDp * density;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
		mTime.set(System.currentTimeMillis());
		handleOnResume();
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			// Returning true from onDown is what makes the detector receive the rest of the
			// gesture; with false the view would get no tap or fling.
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Column from the x share of the width, row from y over the cell height: width 700
				// with 7 columns and x = 350 gives column 3, y = 100 with 132 px cells gives row
				// 0, so cell 3.
				int col = (int) (e.getX() * mCols / getWidth());
				int row = (int) (e.getY() / mCellHeight);
				if (col >= 0 && col < mCols && row >= 0 && row < mRows) {
					onCellTapped(row * mCols + col);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Mostly vertical flings are left alone; a leftward fling (negative vx) moves
				// forward one period.
				if (Math.abs(vx) <= Math.abs(vy)) {
					return false;
				}
				flip(vx < 0 ? 1 : -1);
				return true;
			}
		});
	}

	/** Sets t (a copy of the shown time) to the period of the cell; false for a blank cell. */
	abstract boolean cellTime(int cell, Time t);

	/** The cell of the shown grid that holds t, or -1. */
	abstract int cellOf(Time t);

	/**
	 * Text drawn for a cell, given its normalized time.
	 */
	abstract String label(Time t);

	/** Moves t by dir periods of this view. */
	abstract void step(Time t, int dir);

	/** The runs of the whole shown period. */
	abstract List<HistoryData> queryEvents(Context context, Time shown);

	/** The records handed on for one cell's period. */
	abstract List<HistoryData> queryCell(Context context, long millis);

	public void setSelected(Time time, boolean animateToday, boolean ignoreTime) {
		// A time outside the shown grid means the marks belong to another period, so they are
		// dropped and any pending load is cancelled.
		if (cellOf(time) < 0) {
			clearCachedEvents();
		}
		mTime.set(time);
		invalidate();
	}

	public void setEventLoaderListener(EventLoaderListener listener) {
		mListener = listener;
	}

	public void handleOnResume() {
		mToday.set(System.currentTimeMillis());
	}

	public void restartCurrentTimeUpdates() {
		// Removing first keeps a single update queued; the delay runs until the next day start.
		removeCallbacks(mTodayUpdater);
		long now = System.currentTimeMillis();
		postDelayed(mTodayUpdater, QueryRunningRecordsUtils.getNextDayStartTime(now) - now);
	}

	public void clearCachedEvents() {
		mMarked = null;
		// The bump makes an in-flight load discard its result.
		mGeneration++;
	}

	public void reloadEvents() {
		reloadEvents(true);
	}

	/** Loads the runs of the shown period; without force only when none are cached. */
	public void reloadEvents(boolean force) {
		if (!force && mMarked != null) {
			return;
		}
		final int generation = ++mGeneration;
		// The shown time is copied before the thread starts, so later selection changes do not
		// alter what is queried.
		final Time shown = new Time(mTime);
		final Context context = getContext().getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<HistoryData> runs = queryEvents(context, shown);
				// With a panel message the panel records for the shown time are loaded too, so the
				// totals panel follows the new period.
				final List<HistoryData> panel = mPanelMsg != 0 ? queryCell(context, shown.toMillis(true)) : null;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A newer load or clearCachedEvents has run since this one began; its
						// result is dropped.
						if (generation != mGeneration) {
							return;
						}
						boolean[] marked = new boolean[mCols * mRows];
						Time start = new Time();
						for (HistoryData run : runs) {
							// Run starts are converted from UTC to local time before cellOf places
							// them; runs outside the grid mark nothing.
							start.set(DateFormatUtils.convertUTC2LocaleTime(run.getStartTimeMillis()));
							int cell = cellOf(start);
							if (cell >= 0) {
								marked[cell] = true;
							}
						}
						mMarked = marked;
						invalidate();
						if (panel != null) {
							mHandler.obtainMessage(mPanelMsg, panel).sendToTarget();
						}
						if (mListener != null) {
							mListener.loadComplete(true, runs);
						}
					}
				});
			}
		}).start();
	}

	public void setDrawEvent(boolean drawEvent) {
		mDrawEvent = drawEvent;
		invalidate();
	}

	public void cleanup() {
		removeCallbacks(mTodayUpdater);
		clearCachedEvents();
	}

	public void updateTitle() {
		mHandler.sendEmptyMessage(CalendarController.CMD_UPDATE_TIME);
	}

	/**
	 * Blank cells do nothing; the time goes to CalendarController before the query, and the panel
	 * message is sent before CMD_VIEW_INFO with the same list.
	 */
	private void onCellTapped(int cell) {
		final Time t = new Time(mTime);
		if (!cellTime(cell, t)) {
			return;
		}
		// normalize(true) fixes the fields changed by cellTime and returns the millis, ignoring
		// DST.
		final long millis = t.normalize(true);
		CalendarController.setTime(millis);
		mTime.set(t);
		invalidate();
		final Context context = getContext().getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<HistoryData> list = queryCell(context, millis);
				if (mPanelMsg != 0) {
					mHandler.obtainMessage(mPanelMsg, list).sendToTarget();
				}
				mHandler.obtainMessage(CalendarController.CMD_VIEW_INFO, list).sendToTarget();
			}
		}).start();
	}

	private void flip(int dir) {
		// The step works on a copy; the other view gets its time, timer and events before it is
		// shown, and this view's timer and marks are cleared, so it reloads when flipped back.
		Time t = new Time(mTime);
		step(t, dir);
		CalendarController.setTime(t.normalize(true));
		AntaCalendarView next = (AntaCalendarView) mSwitcher.getNextView();
		next.setSelected(t, false, false);
		next.handleOnResume();
		next.restartCurrentTimeUpdates();
		next.setDrawEvent(true);
		next.reloadEvents();
		cleanup();
		mSwitcher.showNext();
		next.requestFocus();
		next.updateTitle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is always rows times cell height, whatever the spec asks; width takes the spec
		// size.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (mRows * mCellHeight));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / (float) mCols;
		// Selection circle radius is 40% of the smaller cell side; the run dot sits 0.7 radius
		// below the centre with 12% of the radius.
		float radius = Math.min(cellWidth, mCellHeight) * 0.4f;
		int selected = cellOf(mTime);
		int today = cellOf(mToday);
		for (int i = 0; i < mCols * mRows; i++) {
			// Reset from mTime for each cell, since cellTime sets only the fields of its own
			// period.
			mCell.set(mTime);
			if (!cellTime(i, mCell)) {
				continue;
			}
			mCell.normalize(true);
			float cx = (i % mCols + 0.5f) * cellWidth;
			float cy = (i / mCols + 0.5f) * mCellHeight;
			if (i == selected) {
				mPaint.setColor(COLOR_SELECTED);
				canvas.drawCircle(cx, cy, radius, mPaint);
			}
			mPaint.setColor(i == selected ? Color.WHITE : i == today ? COLOR_TODAY : COLOR_TEXT);
			// Lowering the baseline by a third of the text size centres the label on the cell.
			canvas.drawText(label(mCell), cx, cy + mPaint.getTextSize() / 3, mPaint);
			// Dots only while drawing is on and a load has completed.
			if (mDrawEvent && mMarked != null && mMarked[i]) {
				mPaint.setColor(i == selected ? Color.WHITE : COLOR_EVENT);
				canvas.drawCircle(cx, cy + radius * 0.7f, radius * 0.12f, mPaint);
			}
		}
	}
}
