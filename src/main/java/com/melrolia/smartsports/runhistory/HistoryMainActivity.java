/*
 * Hosts the run-history screen: a toolbar with four tab-like menu items, and one fragment
 * container whose content follows the selected view mode. On first creation the mode and selected
 * time come from the launching intent, and on recreation from saved state. The time is pushed into
 * the static CalendarController that the fragments read. Choosing a tab updates the icons and the
 * mode, then swaps the fragment through setContent. Back returns from a detail fragment to the
 * mode's overview fragment, unless the screen was opened to show a track.
 */
package com.melrolia.smartsports.runhistory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.solrovel.antarun.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryMainActivity extends AppCompatActivity
{
    /**
     * Modes run from 1 to 4 in the same order that initMenuItems adds the menu items, so the mode
     * minus one is the index of its menu item.
     */
    public static final int VIEW_MODE_TIMES = 1;
    public static final int VIEW_MODE_DAY = 2;
    public static final int VIEW_MODE_MONTH = 3;
    public static final int VIEW_MODE_YEAR = 4;
    /**
     * These keys are shared by the intent extras and the saved instance state; KEY_SELECT_INDEX is
     * also passed on as the track fragment's argument.
     */
    public static final String KEY_VIEW_MODE = "time_mode";
    public static final String KEY_SELECT_TIME = "time_select";
    public static final String KEY_VIEW_TRACK = "key_view_track";
    public static final String KEY_SELECT_INDEX= "key_select_index";
    private static String TAG = "HistoryMainActivity";

    public List<MenuItem> mMenuItems;
    private int mCurrentMode = VIEW_MODE_TIMES;
    /**
     * Set only from the intent extras; when true, back leaves the activity instead of returning to
     * an overview.
     */
    private boolean mViewTrack = false;
    /**
     * Epoch milliseconds; zero means no time was supplied, and CalendarController.setTime is then
     * not called.
     */
    private long mSelectedTime = 0;

    public int getViewScope()
    {
        return mCurrentMode;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_main);
        initActionBar();

        initActivity(savedInstanceState);
    }


    private void initActionBar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.myshoes_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initActivity(Bundle savedInstanceState)
    {
        Bundle bundle = getIntent().getExtras();
        // On recreation the fragment manager restores whichever fragment was shown, so this branch
        // restores only the mode and the calendar time and adds no fragment.
        if (null != savedInstanceState)
        {
            mCurrentMode = savedInstanceState.getInt(KEY_VIEW_MODE, VIEW_MODE_TIMES);
            mSelectedTime = savedInstanceState.getLong(KEY_SELECT_TIME, 0);
            if(null != bundle)
            {
                // The track flag is not written to outState, so it is read again from the original
                // intent.
                mViewTrack = bundle.getBoolean(KEY_VIEW_TRACK);
            }
            // initTime runs first so that a supplied time overrides it.
            CalendarController.initTime();
            if(mSelectedTime > 0)
            {
                CalendarController.setTime(mSelectedTime);
            }
        }
        else
        {
            int mSelectIndex  = 0;
            if(null != bundle)
            {
                mCurrentMode = bundle.getInt(KEY_VIEW_MODE, VIEW_MODE_TIMES);
                mSelectIndex = bundle.getInt(KEY_SELECT_INDEX, 0);
                mSelectedTime = bundle.getLong(KEY_SELECT_TIME, 0);
                mViewTrack = bundle.getBoolean(KEY_VIEW_TRACK);
            }
            CalendarController.initTime();
            if(mSelectedTime > 0)
            {
                CalendarController.setTime(mSelectedTime);
            }
            // Track mode opens the track fragment directly with the selected index; otherwise the
            // overview fragment for the mode is shown.
            if(mViewTrack)
            {
                Fragment fragment = new RunHistoryTrackFragment();
                Bundle args = new Bundle();
                args.putInt(KEY_SELECT_INDEX, mSelectIndex);
                fragment.setArguments(args);
                setContent(fragment);
            }
            else
            {
                sentContentByViewMode();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.history_main_activity_menu, menu);
        initMenuItems(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item is passed on whatever its id; an id outside the four tabs deselects all four
        // icons and reshows the current mode, which setContent skips because that fragment class
        // is already present.
        super.onOptionsItemSelected(item);
        selectMenuItem(item.getItemId());
        return true;
    }

    /**
     * This must run before selectMenuItem, which iterates mMenuItems. Each of the four items gets
     * a HistoryTabDrawable built from its title, and selectMenuItem later casts it back to toggle
     * the highlight.
     */
    public void initMenuItems(Menu menu)
    {
        mMenuItems = new ArrayList<>();
        MenuItem item = menu.findItem(R.id.menu_times);
        HistoryTabDrawable drawable = new HistoryTabDrawable(this, item.getTitle().toString());
        item.setIcon(drawable);
        mMenuItems.add(item);

        item = menu.findItem(R.id.menu_day);
        drawable = new HistoryTabDrawable(this, item.getTitle().toString());
        item.setIcon(drawable);
        mMenuItems.add(item);

        item = menu.findItem(R.id.menu_month);
        drawable = new HistoryTabDrawable(this, item.getTitle().toString());
        item.setIcon(drawable);
        mMenuItems.add(item);

        item = menu.findItem(R.id.menu_year);
        drawable = new HistoryTabDrawable(this, item.getTitle().toString());
        item.setIcon(drawable);
        mMenuItems.add(item);

        // For example, mode 3 (VIEW_MODE_MONTH) highlights index 2, the menu_month item; a mode
        // outside 1 to 4 highlights none.
        if(mCurrentMode > 0 && mCurrentMode <= mMenuItems.size())
        {
            MenuItem selectedItem = mMenuItems.get(mCurrentMode - 1);
            ((HistoryTabDrawable)selectedItem.getIcon()).setSelected(true);
        }
    }

    public void selectMenuItem(int itemId)
    {
        for (MenuItem item : mMenuItems)
        {
            HistoryTabDrawable drawable = (HistoryTabDrawable) item.getIcon();
            if(itemId == item.getItemId())
            {
                drawable.setSelected(true);
            }
            else
            {
                drawable.setSelected(false);
            }
        }
        switch (itemId)
        {
            case R.id.menu_times:
                mCurrentMode = VIEW_MODE_TIMES;
                break;
            case R.id.menu_day:
                mCurrentMode = VIEW_MODE_DAY;
                break;
            case R.id.menu_month:
                mCurrentMode = VIEW_MODE_MONTH;
                break;
            case R.id.menu_year:
                mCurrentMode = VIEW_MODE_YEAR;
                break;
        }

        sentContentByViewMode();
    }

    /**
     * Mapping: times shows HistoryTimesFragment, day shows HistoryMonthlyFragment, month shows
     * HistoryYearlyFragment and year shows HistorySixYearlyFragment; any other value changes
     * nothing.
     */
    public void sentContentByViewMode()
    {
        switch (mCurrentMode)
        {
            case VIEW_MODE_TIMES:
                setContent(new HistoryTimesFragment());
                break;
            case VIEW_MODE_DAY:
                setContent(new HistoryMonthlyFragment());
                break;
            case VIEW_MODE_MONTH:
                setContent(new HistoryYearlyFragment());
                break;
            case VIEW_MODE_YEAR:
                setContent(new HistorySixYearlyFragment());
                break;
        }
    }

    /**
     * Adds the fragment when the container is empty; otherwise it replaces the current one only
     * when the simple class names differ, so reselecting the shown tab keeps the existing
     * fragment. Nothing goes on the back stack, so onBackPressed handles the way back.
     */
    public void setContent(Fragment fragment)
    {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (currentFragment == null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
        }
        else
        {
            if(!currentFragment.getClass().getSimpleName().equals(fragment.getClass().getSimpleName()))
            {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves the controller's current time rather than mSelectedTime, so a month browsed since
        // launch survives recreation.
        outState.putInt(KEY_VIEW_MODE, mCurrentMode);
        outState.putLong(KEY_SELECT_TIME, CalendarController.getTime());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        // An empty container or an overview fragment leaves nothing to go back to inside the
        // activity.
        if (fragment == null
                || fragment instanceof HistoryTimesFragment
                || fragment instanceof HistoryMonthlyFragment
                || fragment instanceof HistoryYearlyFragment
                || fragment instanceof HistorySixYearlyFragment
               )
        {
            super.onBackPressed();
        }
        else
        {
            if(mViewTrack)
            {
                super.onBackPressed();
            }
            else
            {
                // A detail fragment opened from an overview, such as the statistics list, is
                // replaced by the overview for the current mode.
                sentContentByViewMode();
            }
        }
    }
}
