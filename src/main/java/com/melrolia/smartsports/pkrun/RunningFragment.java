/*
 * Drives the live part of a PK run. A CountDownTimer started when the view is created counts the
 * chosen race seconds down once per second. On each tick it recomputes the step frequency from the
 * steps so far, plays a cue on set seconds, and shows the time left as mm:ss. At zero it asks
 * PKRunningActivity to stop running, and on the timer's own finish it reports the race length and
 * final step count. Step counts arrive from outside through updateStepView, and are shown with a
 * short delay.
 */
package com.melrolia.smartsports.pkrun;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.RoundImageView;

import java.util.Locale;

public class RunningFragment extends Fragment
{

    private TextView mStepFrequency;
    private TextView mSteps;
    private LinearLayout step_frequency_holder;
    private LinearLayout steps_holder;

    private TextView mCountDown;
    /**
     * Ticks once a second and runs two seconds longer than the race, so the last tick and onFinish
     * fall after the count has reached zero.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Seconds left in the race, lowered by one per tick; mRunningTime keeps the starting value for
     * elapsed-time maths.
     */
    private int mCountDownValue;
    private int mRunningTime;

    private Handler mHandler = new Handler();

    /**
     * Latest step total from updateStepView; it feeds the frequency and the final report.
     */
    private int mStepValue = 0;
    private int mStepFrequencyValue = 0;

    InspirePlayer mPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mPlayer = new InspirePlayer(getActivity());
        final PKRunningActivity parent = (PKRunningActivity) getActivity();
        // The countdown chosen on the prepare screen must already be stored in the activity, since
        // it is read here once when the fragment is created.
        final int initTime = parent.getCountdown() + 2;
        mCountDownValue = parent.getCountdown();
        mRunningTime = mCountDownValue;
        mCountDownTimer = new CountDownTimer(initTime * 1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {

                Log.e("Test", "mCountDownValue: " + mCountDownValue);
                // The frequency uses the value before this tick's decrement, so the first tick has
                // zero elapsed seconds and shows 0.
                int frequency = getCurrentStepFrequency(mCountDownValue);
                updateStepFrequencyView(frequency);

                //set sounds here
                if (shouldPlayAnyNoise(mCountDownValue))
                {
                    // The cue is played only on the seconds shouldPlayAnyNoise picks, and the
                    // current frequency is passed to it.
                    mPlayer.start(frequency);
                }

                //set time here
                int m = mCountDownValue / 60;
                // For example, 75 seconds left gives 1 and 15, shown as "01:15".
                int s = mCountDownValue % 60;
                String str = String.format(Locale.ENGLISH, "%02d:%02d", m, s);
                mCountDown.setText(str);
                Log.e("Test", "str: " + str);

                // Ticks that come during the two extra seconds only repeat "00:00" and the
                // frequency, and no longer count down.
                if (mCountDownValue <= 0)
                {
                    return;
                }
                mCountDownValue--;
                // Stop is requested on the tick that takes the count to zero, before the timer
                // itself finishes; the null check covers a fragment already detached.
                if (mCountDownValue == 0)
                {
                    Log.e("Test", "stop running");
                    PKRunningActivity parent = (PKRunningActivity) getActivity();
                    if (parent != null)
                    {
                        parent.stopStopRunning();
                    }
                }
            }

            @Override
            public void onFinish()
            {
                String str = String.format(Locale.ENGLISH, "%02d:%02d", 0, 0);
                mCountDown.setText(str);
                Log.e("Test", "on finish");
                // The result report is posted to the handler so it runs as a separate message
                // after onFinish returns. It passes the original race length, not the seconds
                // actually elapsed.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        PKRunningActivity parent = (PKRunningActivity) getActivity();
                        if (parent != null)
                        {
                            parent.finishRunning(mRunningTime, mStepValue);
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling stops ticks and the finish call from reaching a destroyed fragment, and the
        // player is stopped with it.
        mCountDownTimer.cancel();
        mPlayer.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_pkrunning, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        mCountDown = (TextView) view.findViewById(R.id.countdown);
        mStepFrequency = (TextView) view.findViewById(R.id.step_frequency);
        mSteps = (TextView) view.findViewById(R.id.steps);
        step_frequency_holder = (LinearLayout) view.findViewById(R.id.step_frequency_holder);
        steps_holder = (LinearLayout) view.findViewById(R.id.steps_holder);

        // In research mode the step and frequency panels are hidden but still updated.
        if(RunningManager.NOW_RUN_TYPE == RunningManager.RunType.RESEARCH_MODE){
            step_frequency_holder.setVisibility(View.INVISIBLE);
            steps_holder.setVisibility(View.INVISIBLE);
        }

        TextView userNameView = (TextView) view.findViewById(R.id.me_name);
        String userNameStr = Utils.getSharedPreferenceStringValue(getActivity(), "NICKNAME","");
        userNameView.setText(userNameStr);

        RoundImageView userPhotoView = (RoundImageView) view.findViewById(R.id.me_avatar);
        if(getActivity() != null) {
            String userLocalPath = Utils.getSharedPreferenceStringValue(getActivity(),
                    "USER_PHOTO_LOCAL", "");
            Bitmap bitmap = BitmapFactory.decodeFile(userLocalPath);
            Log.v("devuser","Utils.getSharedPreferenceStringValue(getActivity(), Utils.USER_PHOTO_LOCAL,) = "+Utils.getSharedPreferenceStringValue(getActivity(), "USER_PHOTO_LOCAL",""));
            if (bitmap != null) {
                userPhotoView.setImageBitmap(bitmap);
            }
        }

        // The timer starts only once the count-down and step views exist, because its first tick
        // writes to them.
        startCounterDown();
        mStepFrequency.setText("0");
        mSteps.setText("0");
    }

    /**
     * Steps per minute since the start: elapsed seconds are mRunningTime minus seconds left, and
     * zero elapsed returns 0 so there is no division by zero.
     */
    private int getCurrentStepFrequency(int countDownValue)
    {

        int runTime = mRunningTime - countDownValue;
        int ret;
        Log.e("Test", "progressTime: " + runTime);
        if (runTime == 0)
        {
            ret = 0;
        } else
        {
            // The product and the division are done in int arithmetic before the float is made, so
            // the result is cut down to a whole number; 45 steps after 30 seconds gives 45*60/30 =
            // 90.
            float frequency = mStepValue * 60 / runTime;
            Log.e("Test", "frequency: " + frequency);
            ret = (int) frequency;
        }
        return ret;
    }

    /**
     * Picks cue seconds, counted as seconds left, for the race lengths 60, 50, 40, 30, 20 and 10;
     * for example, a 60-second race cues at 50, 30 and 10 seconds left. Any other length never
     * plays a cue.
     */
    private boolean shouldPlayAnyNoise(int countDownValue)
    {
        boolean ret = false;

        if (mRunningTime == 60)
        {
            if (countDownValue == 10 || countDownValue == 30 || countDownValue == 50)
            {
                ret = true;
            }

        } else if (mRunningTime == 50)
        {
            if (countDownValue == 10 || countDownValue == 25 || countDownValue == 40)
            {
                ret = true;
            }

        } else if (mRunningTime == 40)
        {
            if (countDownValue == 10 || countDownValue == 20 || countDownValue == 30)
            {
                ret = true;
            }

        } else if (mRunningTime == 30)
        {
            if (countDownValue == 10 || countDownValue == 15 || countDownValue == 25)
            {
                ret = true;
            }

        } else if (mRunningTime == 20)
        {
            if (countDownValue == 10 || countDownValue == 15)
            {
                ret = true;
            }

        } else if (mRunningTime == 10)
        {
            if (countDownValue == 4 || countDownValue == 7)
            {
                ret = true;
            }

        }

        return ret;
    }

    /**
     * Repeated totals are ignored. A new total is first shown one lower, then replaced by the true
     * value 300 ms later, so the number visibly steps up. mStepValue is only updated once the
     * steps view exists.
     */
    public void updateStepView(final int steps)
    {
        if (mStepValue != steps)
        {
            if (mSteps != null)
            {
                mSteps.setText(String.valueOf(steps - 1));
                mStepValue = steps;
            }

            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mSteps != null)
                    {
                        mSteps.setText(String.valueOf(steps));
                    }
                }
            }, 300);
        }
    }

    public void updateStepFrequencyView(final int frequency)
    {
        if (mStepFrequency != null)
        {
            mStepFrequency.setText(String.valueOf(frequency));
        }
    }

    /**
     * Starts the timer built in onCreate; it is called once from onViewCreated.
     */
    private void startCounterDown()
    {

        mCountDownTimer.start();
    }
}
