/*
 * Shows one month of run history as a calendar, with a weekday header, a month title and an
 * AntaViewSwitcher holding AntaMonthView pages built by a factory. The selected time lives in the
 * static CalendarController. The arrow buttons move it by one month and the title resets it to
 * now, after which the current page is reselected and reloaded. Month views report back through
 * mHandler, which refreshes the title on a time update. When a delivered HistoryData list is
 * non-empty, mHandler asks the hosting HistoryMainActivity to show the statistics list instead.
 * onResume prepares the current and next pages, and onPause cleans both up.
 */
package com.melrolia.smartsports.runhistory;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.view.AntaLoadDailog;

import java.util.Calendar;
import java.util.List;

public class HistoryMonthlyFragment extends Fragment implements AntaViewSwitcher.VisibleChangeListener,
        AntaMonthView.EventLoaderListener
{

    /**
     * Every page made by the factory gets this same id.
     */
    private static final int MONTH_VIEW_ID = 0x01;

    TextView mSelectedTime;
    TextView mWeekday1;
    TextView mWeekday2;
    TextView mWeekday3;
    TextView mWeekday4;
    TextView mWeekday5;
    TextView mWeekday6;
    TextView mWeekday7;

    ImageView mLastMonthButton;
    ImageView mNextMonthButton;
    AntaViewSwitcher mMonthSwitcher;

    /**
     * Filled from resources in onViewCreated; mMonthCNText is indexed by the 0-based Calendar
     * month, so it needs twelve entries.
     */
    String[] mWeekdayCNText;
    String[] mMonthCNText;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_history_month, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mMonthSwitcher = (AntaViewSwitcher) view.findViewById(R.id.monthSwitcher);
        mSelectedTime = (TextView) view.findViewById(R.id.selected_time);
        // setFactory has to come before getCurrentView, because a ViewSwitcher builds its child
        // views from the factory at that point.
        mMonthSwitcher.setFactory(mMonthViewFactory);
        mMonthSwitcher.getCurrentView().requestFocus();

        mMonthSwitcher.setOnVisibilityChangeListener(this);

        // init week days.
        mWeekday1 = (TextView) view.findViewById(R.id.day_in_week_1);
        mWeekday2 = (TextView) view.findViewById(R.id.day_in_week_2);
        mWeekday3 = (TextView) view.findViewById(R.id.day_in_week_3);
        mWeekday4 = (TextView) view.findViewById(R.id.day_in_week_4);
        mWeekday5 = (TextView) view.findViewById(R.id.day_in_week_5);
        mWeekday6 = (TextView) view.findViewById(R.id.day_in_week_6);
        mWeekday7 = (TextView) view.findViewById(R.id.day_in_week_7);

        mLastMonthButton = (ImageView) view.findViewById(R.id.left_arrow);
        mNextMonthButton = (ImageView) view.findViewById(R.id.right_arrow);

        mWeekdayCNText = getResources().getStringArray(R.array.weekday_cn_text);
        mMonthCNText = getResources().getStringArray(R.array.simple_month_name);

        TextView[] tvs = {mWeekday1, mWeekday2, mWeekday3, mWeekday4, mWeekday5, mWeekday6, mWeekday7};
        // Rotates the labels to the start day. Monday (2) gives startDay 1, so the seven labels
        // take array indices 2, 3, 4, 5, 6, 0, 1; Saturday (7) gives 6 and indices 0 through 6 in
        // order.
        int startDay = getStartDayOfWeek() - 1;
        for (int i = 1; i <= 7; i++)
        {
            int index = (i + startDay + 7) % 7;
            tvs[i - 1].setText(mWeekdayCNText[index]);
        }

        updateSelectedTime();
        mLastMonthButton.setOnClickListener(mLastClickListner);
        mNextMonthButton.setOnClickListener(mNextClickListner);
        mSelectedTime.setOnClickListener(mBackToTodayClickListner);
    }


    private int getStartDayOfWeek()
    {
        // Only a week that starts on Monday keeps Monday; every other first day, Sunday included,
        // becomes Saturday.
        int startDay = Calendar.getInstance().getFirstDayOfWeek();
        if (startDay == Calendar.MONDAY)
        {
            startDay = Calendar.MONDAY;
        }
        else
        {
            startDay = Calendar.SATURDAY;
        }

        return startDay;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mMonthSwitcher != null)
        {
            // The visible page takes this fragment as its loader listener, drops its cached events
            // and is marked to draw them.
            AntaMonthView currentMonth = (AntaMonthView) mMonthSwitcher.getCurrentView();
            currentMonth.setEventLoaderListener(this);

            currentMonth.handleOnResume();
            currentMonth.restartCurrentTimeUpdates();
            currentMonth.clearCachedEvents();
            if (mMonthSwitcher.getVisibility() == View.VISIBLE)
            {
                // Visible so load events now. Otherwise they'll be loaded
                // after a reloadEvents() call when it becomes visible.
                currentMonth.reloadEvents(false);
            }
            currentMonth.setDrawEvent(true);
            // The other page is prepared the same way, but with event drawing off and no reload.
            AntaMonthView next = (AntaMonthView) mMonthSwitcher.getNextView();
            // set listener loaded
            next.setEventLoaderListener(this);
            next.clearCachedEvents();
            next.handleOnResume();
            next.setDrawEvent(false);
            next.restartCurrentTimeUpdates();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mMonthSwitcher != null)
        {
            // Both pages are cleaned up, matching the two that onResume prepared.
            AntaMonthView view = (AntaMonthView) mMonthSwitcher.getCurrentView();
            view.cleanup();

            AntaMonthView nextView = (AntaMonthView) mMonthSwitcher.getNextView();
            nextView.cleanup();
        }
    }

    @Override
    public void loadComplete(boolean activateButton, Object cookie)
    {
    }

    private ViewSwitcher.ViewFactory mMonthViewFactory = new ViewSwitcher.ViewFactory()
    {
        @Override
        public View makeView()
        {
            // Each page receives the switcher and mHandler, so its messages reach this fragment.
            // It starts at the controller's current Time, with both flags false.
            AntaMonthView view = new AntaMonthView(getActivity(), mMonthSwitcher, mHandler);
            view.setId(MONTH_VIEW_ID);
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            view.setSelected(CalendarController.getTimeValue(), false, false);
            return view;
        }
    };

    @Override
    public void onVisible(View view)
    {
        // Only the switcher's own id triggers work: the visible page then loads its events and is
        // marked to draw them.
        switch (view.getId())
        {
            case R.id.monthSwitcher:
                AntaMonthView currentMonth = (AntaMonthView) mMonthSwitcher.getCurrentView();
                currentMonth.reloadEvents(false);
                currentMonth.setDrawEvent(true);
                break;
        }
    }

    View.OnClickListener mLastClickListner = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Time lastMonth = CalendarController.getTimeValue();
            // January minus one becomes December of the year before, and a day missing in that
            // month is clamped to its last day. lastMonth is the controller's own Time, so it follows.
            CalendarController.changeTimeToLastMonth();
            if (mMonthSwitcher != null)
            {
                // Only the current page is touched. It is reselected, focused, cleaned up,
                // reloaded and retitled, and its time updates are restarted, in that order; the
                // other two listeners repeat the same sequence.
                AntaMonthView next = (AntaMonthView) mMonthSwitcher.getCurrentView();
                AntaMonthView last = (AntaMonthView) mMonthSwitcher.getCurrentView();
                last.setSelected(lastMonth, true, false);
                last.requestFocus();
                last.cleanup();
                last.reloadEvents();
                last.updateTitle();
                last.restartCurrentTimeUpdates();
            }
        }
    };

    View.OnClickListener mNextClickListner = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Mirrors the previous-month listener, moving one month forward instead.
            Time lastMonth = CalendarController.getTimeValue();
            // December plus one becomes January of the next year, with the same day clamping.
            CalendarController.changeTimeToNextMonth();

            if (mMonthSwitcher != null)
            {
                AntaMonthView next = (AntaMonthView) mMonthSwitcher.getCurrentView();
                AntaMonthView last = (AntaMonthView) mMonthSwitcher.getCurrentView();
                last.setSelected(lastMonth, true, false);
                last.requestFocus();
                last.cleanup();
                last.reloadEvents();
                last.updateTitle();
                last.restartCurrentTimeUpdates();
            }
        }
    };

    View.OnClickListener mBackToTodayClickListner = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            long currentTime = System.currentTimeMillis();
            // Resets the shared time to now; the current page is then reselected with the
            // controller's Time.
            CalendarController.setTime(currentTime);

            if (mMonthSwitcher != null)
            {
                AntaMonthView next = (AntaMonthView) mMonthSwitcher.getCurrentView();
                AntaMonthView last = (AntaMonthView) mMonthSwitcher.getCurrentView();
                last.setSelected(CalendarController.getTimeValue(), true, false);
                last.requestFocus();
                last.cleanup();
                last.reloadEvents();
                last.updateTitle();
                last.restartCurrentTimeUpdates();
            }
        }
    };

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Messages can arrive after the fragment has left its activity, and they are dropped
            // then, because both cases below need the activity or its views.
            if (getActivity() == null || getActivity().isFinishing() || isDetached())
            {
                return;
            }
            switch (msg.what)
            {
                case CalendarController.CMD_UPDATE_TIME:
                    updateSelectedTime();
                    break;
                case CalendarController.CMD_VIEW_INFO:
                    // A null or empty list leaves the calendar shown. The cast to
                    // HistoryMainActivity means this fragment must be hosted there, and setContent
                    // replaces the calendar because the class differs.
                    List<HistoryData> routeDatas = (List<HistoryData>) msg.obj;
                    if(routeDatas != null && routeDatas.size() != 0)
                    {
                        Fragment fragment = new RunHistoryStatisticRecordsListFragment();
                        HistoryMainActivity activity = (HistoryMainActivity) getActivity();
                        activity.setContent(fragment);
                    }
                    break;
            }
        }
    };

    private void updateSelectedTime()
    {
        // Calendar.MONTH is 0-based; for example, a time in March gives 2 and selects
        // mMonthCNText[2].
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(CalendarController.getTime());
        int month = instance.get(Calendar.MONTH);
        String selectedTime = mMonthCNText[month];
        mSelectedTime.setText(selectedTime);
    }

    /**
     * Created lazily on the first show and then reused. dismissLoadingDailog keeps the instance,
     * while destroyLoadingDailog drops it so a later show builds a new one.
     */
    private AntaLoadDailog mLoadingDialog = null;

    private void showLoadingDailog(String content)
    {
        if (mLoadingDialog == null)
        {
            mLoadingDialog = new AntaLoadDailog(getActivity());
        }
        mLoadingDialog.show(content);
    }

    private void dismissLoadingDailog()
    {
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismiss();
        }
    }

    private void destroyLoadingDailog()
    {
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

}
