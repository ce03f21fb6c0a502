/*
 * Runs the pre-race screen of a PK run: it shows the user's nickname and local photo, lets the
 * user pick a race length on a cyclic wheel, and asks the hosting PKRunningActivity to open a
 * create-room socket connection when Start is pressed. Each wheel change is pushed straight into
 * the activity with setCountdown, and createRoom later reads it back with getCountdown. A separate
 * ready-go countdown animation is built lazily in initAnimatorSet and run by startAnimation. It
 * needs mReadyGoTextView, which is set in onViewCreated, so the animation can only be started once
 * the view exists.
 */
package com.melrolia.smartsports.pkrun;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.RoundImageView;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class PrepareFragment extends Fragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_pkrunning_prepare_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        WheelView picker = (WheelView) view.findViewById(R.id.picker);
        // The wheel must be set up before the user can touch Start, so the countdown the activity
        // holds can change before createRoom reads it.
        initNumberPicker(picker);

        Button start = (Button) view.findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                PKRunningActivity activity = (PKRunningActivity) getActivity();
                // Pressing Start only sends the create-room request; the countdown sent is
                // whatever the activity holds at that moment.
                createRoom();
            }
        });
        TextView userNameView = (TextView) view.findViewById(R.id.me_name);
        // With no stored nickname the empty default leaves the name label blank.
        String userNameStr = Utils.getSharedPreferenceStringValue(getActivity(), "NICKNAME","");
        userNameView.setText(userNameStr);

        RoundImageView userPhotoView = (RoundImageView) view.findViewById(R.id.me_avatar);
        if(getActivity() != null) {
            String userLocalPath = Utils.getSharedPreferenceStringValue(getActivity(),
                    "USER_PHOTO_LOCAL", "");
            // decodeFile yields null when the stored path is empty or not a readable image; the
            // null check then keeps the avatar the layout already shows.
            Bitmap bitmap = BitmapFactory.decodeFile(userLocalPath);
            Log.v("devuser","Utils.getSharedPreferenceStringValue(getActivity(), Utils.USER_PHOTO_LOCAL,) = "+Utils.getSharedPreferenceStringValue(getActivity(), "USER_PHOTO_LOCAL",""));
            if (bitmap != null) {
                userPhotoView.setImageBitmap(bitmap);
            }
        }
        // This field must be assigned before initAnimatorSet runs, because the scale and alpha
        // animators take it as their target when they are built.
        mReadyGoTextView = (TextView) view.findViewById(R.id.ready_go_text);
    }

    private void initNumberPicker(WheelView picker)
    {
        final String[] numStr = getActivity().getResources().getStringArray(R.array.pkrunning_wheel_selector);
        // The label array and the value array are indexed in parallel: wheel index i shows
        // numStr[i] and sends numMillis[i], so both arrays need the same length and order.
        final int[] numMillis = getActivity().getResources().getIntArray(R.array.pkrunning_wheel_num);
        picker.setVisibleItems(3);
        picker.setViewAdapter(new WheelAdapter(getActivity(), numStr));

        // A cyclic wheel wraps from the last item back to the first, so newValue always stays
        // inside the array bounds.
        picker.setCyclic(true);

        picker.addChangingListener(new OnWheelChangedListener()
        {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {

                PKRunningActivity parent = (PKRunningActivity) getActivity();
                // This fires only on a change, so if the user never scrolls, the activity keeps
                // whatever countdown it already had. RunningFragment later multiplies this value
                // by 1000 for its timer, so the values act as seconds.
                parent.setCountdown(numMillis[newValue]);
                Log.e("Test", "mCountDownValue: " + numMillis[newValue]);
            }
        });
    }

    /**
     * Renders each wheel entry from the wheel_item layout instead of the adapter's default view.
     * The items array is kept so getItem can look up the label by index.
     */
    private class WheelAdapter extends ArrayWheelAdapter<String>
    {
        private String[] items;

        public WheelAdapter(Context context, String[] items)
        {
            super(context, items);
            this.items = items;
            setTextSize(40);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent)
        {
            View v;

            // A recycled row is reused as it is and only its text is reset, which avoids inflating
            // a new layout for each scroll step.
            if (convertView == null)
            {
                v = inflater.inflate(R.layout.wheel_item, parent, false);
            } else
            {
                v = convertView;
            }

            TextView text = (TextView) v.findViewById(R.id.wheel_text);
            text.setText(items[index]);

            return v;
        }
    }

    /**
     * Hides the ready-go label once the three-second countdown animation has ended.
     */
    AnimatorListenerAdapter mAnimatorListenerAdapter = new AnimatorListenerAdapter()
    {

        @Override
        public void onAnimationEnd(final Animator animation)
        {
            super.onAnimationEnd(animation);

            // The animation can end after the fragment has left its activity; returning here
            // avoids touching views that no longer belong to a live screen.
            if (getActivity() == null || getActivity().isFinishing() || isDetached())
                return;

            mReadyGoTextView.setVisibility(View.GONE);

            PKRunningActivity activity = (PKRunningActivity) getActivity();
        }
    };

    /**
     * Maps the falling value from 3 to 0 onto the digits 3, 2 and 1. The text is set only while
     * the fractional part is above 0.5.
     */
    ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener()
    {

        @Override
        public void onAnimationUpdate(final ValueAnimator animation)
        {

            if (getActivity() == null || getActivity().isFinishing() || isDetached())
                return;

            float val = (Float) animation.getAnimatedValue();
            int secondValue = Math.round(val);
            if (secondValue > 0)
            {

                // Traced: at 2.8 the value rounds to 3 with fraction 0.8, so "3" is shown; at 2.3
                // it rounds to 2 with fraction 0.3, so nothing changes. Each digit therefore
                // appears in the upper half of its second and stays until the next one. Below 0.5
                // the value rounds to 0 and the label is left alone.
                if (val % 1 > 0.5f)
                {
                    mReadyGoTextView.setText(String.valueOf(secondValue));
                }

            }
        }

    };

    TextView mReadyGoTextView = null;
    AnimatorSet mAnimSet = null;


    /**
     * Builds the animator set only on the first call, so later calls reuse the same set and its
     * listeners are not added twice.
     */
    public void initAnimatorSet()
    {
        if (mAnimSet == null)
        { // It should be initialized once
            Log.d("Corwin", "initAnimatorSet");
            ValueAnimator mValueAnimator = new ValueAnimator();
            // A linear drop from 3 to 0 over 3000 ms means the value loses exactly one unit per
            // second, which the update listener relies on.
            mValueAnimator.setFloatValues(3, 0);
            mValueAnimator.setDuration(3000);
            mValueAnimator.setRepeatCount(0);
            mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
            mValueAnimator.addUpdateListener(mAnimatorUpdateListener);
            mValueAnimator.addListener(mAnimatorListenerAdapter);
            mValueAnimator.setInterpolator(new LinearInterpolator());

            ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(mReadyGoTextView, "scaleX", 1f, 0.32f);
            scaleAnimatorX.setDuration(1000);
            // A repeat count of 2 gives three 1000 ms runs, 3000 ms in all, so the pulsing
            // shrink-and-fade lines up with the value animator's three seconds.
            scaleAnimatorX.setRepeatCount(2);
            scaleAnimatorX.setRepeatMode(ValueAnimator.RESTART);

            ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(mReadyGoTextView, "scaleY", 1f, 0.32f);
            scaleAnimatorY.setDuration(1000);
            scaleAnimatorY.setRepeatCount(2);
            scaleAnimatorY.setRepeatMode(ValueAnimator.RESTART);

            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mReadyGoTextView, "alpha", 0.2f, 1f);
            alphaAnimator.setDuration(1000);
            alphaAnimator.setRepeatCount(2);
            alphaAnimator.setRepeatMode(ValueAnimator.RESTART);

            mAnimSet = new AnimatorSet();
            // All four animators start together; the set ends, and the end listener hides the
            // label, when the value animator finishes.
            mAnimSet.play(mValueAnimator).with(scaleAnimatorX).with(scaleAnimatorY).with(alphaAnimator);
        }
        return;
    }

    /**
     * Shows the label and plays the countdown, ignoring the call while a previous run is still
     * going.
     */
    public void startAnimation()
    {
        initAnimatorSet();
        if (mAnimSet == null)
            return;

        if (!mAnimSet.isRunning())
        {
            mReadyGoTextView.setVisibility(View.VISIBLE);
            mAnimSet.start();
        }
    }
    /**
     * Gathers the user's id, nickname, gender, photo file name and the chosen race time from
     * preferences and the activity, then asks the activity to open the room connection. It does
     * nothing once the fragment is detached.
     */
    private void createRoom()
    {
        Log.v("PKTask","createRoom");
        if(getActivity() != null) {
            PKRunningActivity parent = (PKRunningActivity) getActivity();
            String address = Utils.getSharedPreferenceStringValue(getActivity(), "pk_server_ip_address",
                    "pkserver.example");
            String port = Utils.getSharedPreferenceStringValue(getActivity(), "pk_server_port",
                    "8080");
            CreateRoomRequestBody createRoomRequestBody = new CreateRoomRequestBody();
            createRoomRequestBody.set_id(Utils.getSharedPreferenceStringValue(getActivity(), "ID", ""));
            createRoomRequestBody.setName(Utils.getSharedPreferenceStringValue(getActivity(), "NICKNAME", ""));
            createRoomRequestBody.setGender(Utils.getSharedPreferenceIntValue(getActivity(), "Gender", 0));
            String photo = Utils.getSharedPreferenceStringValue(getActivity(), "USER_PHOTO_LOCAL", "");
            String photoName = null;
            // Only the file name is sent, taken after the last slash; for example
            // "/sdcard/pk/me.png" gives "me.png". An empty path splits into one empty element, so
            // the name sent is empty.
            String temp[] = photo.split("/");
            if(temp!=null&&temp.length>0){
                photoName = temp[temp.length-1];
            }

            Log.v("PKTask","KEY_PK_SERVER_IP_ADDRESS = "+ address);
            Log.v("PKTask","KEY_PK_SERVER_PORT = "+ port);
            Log.v("PKTask","NAME = "+Utils.getSharedPreferenceStringValue(getActivity(), "NAME", ""));
            Log.v("PKTask","Photo = "+Utils.getSharedPreferenceStringValue(getActivity(), "USER_PHOTO_LOCAL", ""));
            Log.v("PKTask","photoName = "+photoName);
            Log.v("PKTask","parent.getCountdown() = "+parent.getCountdown());

            createRoomRequestBody.setPhoto(photoName);
            createRoomRequestBody.setPKTime(parent.getCountdown());
            createRoomRequestBody.setStatus("createRoom");
            // Integer.valueOf throws NumberFormatException if the stored port text is not a whole
            // number.
            parent.createRoomSocketConn(address, Integer.valueOf(port), createRoomRequestBody);
        }
    }
}
