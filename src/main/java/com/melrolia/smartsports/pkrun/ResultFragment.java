/*
 * Shows the outcome of a PK run from the Bundle arguments, which carry name, step frequency, steps
 * and running time as strings for both the user and the peer. The two step frequencies are
 * compared to pick a win, loss or tie. That choice sets the background, icon, texts, medal and
 * button colour, and decides which runner fills the winner and loser slots. The back button asks
 * PKRunningActivity to finish.
 */
package com.melrolia.smartsports.pkrun;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.utils.Utils;

import java.util.Locale;

public class ResultFragment extends Fragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_pk_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        PKRunningActivity parent = (PKRunningActivity) getActivity();
        if (parent != null)
        {
            // The title belongs to the activity, so it is reset here whenever the result screen is
            // shown.
            parent.mPKTitle.setText(R.string.pk_result_title);
        }

        Button backBtn = (Button) view.findViewById(R.id.back_to_home);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click can arrive after detach; the null check stops the cast and call on a
                // missing activity.
                if (getActivity() != null)
                    ((PKRunningActivity) getActivity()).toFinish();
            }
        });

        Bundle bundle = getArguments();
        // Without arguments only the title and the back button are set, and the result views keep
        // their layout defaults.
        if (bundle != null)
        {
            String userName = bundle.getString("UserName");
            String userStepsFreq = bundle.getString("UserStepsFreq");
            String userSteps = bundle.getString("UserSteps");
            String userRunningTime = bundle.getString("UserRunningTime");
            String peerName = bundle.getString("PeerName");
            String peerStepsFreq = bundle.getString("PeerStepsFreq");
            String peerSteps = bundle.getString("PeerSteps");
            String peerRunningTime = bundle.getString("PeerRunningTime");

            ImageView winnerPhotoView;
            ImageView loserPhotoView;
            TextView winnerNameTextView;
            TextView winnerStepsFreqTextView;
            TextView winnerStepsTextView;
            TextView winnerRunningTimeTextView;
            TextView loserNameTextView;
            TextView loserStepsFreqTextView;
            TextView loserStepsTextView;
            TextView loserRunningTimeTextView;
            ImageView winnerMedalView;
            Button backButton;
            View bgView;
            ImageView iconView;
            TextView labelView;
            TextView descriptionView;

            winnerNameTextView = (TextView) view.findViewById(R.id.winner_name);
            winnerStepsFreqTextView = (TextView) view.findViewById(R.id.winner_step_frequency);
            winnerStepsTextView = (TextView) view.findViewById(R.id.winner_steps_value);
            winnerRunningTimeTextView = (TextView) view.findViewById(R.id.winner_time_interval);

            loserNameTextView = (TextView) view.findViewById(R.id.loser_name);
            loserStepsFreqTextView = (TextView) view.findViewById(R.id.loser_step_frequency);
            loserStepsTextView = (TextView) view.findViewById(R.id.loser_steps_value);
            loserRunningTimeTextView = (TextView) view.findViewById(R.id.loser_time_interval);

            bgView = view.findViewById(R.id.background_view);
            iconView = (ImageView) view.findViewById(R.id.pk_result_icon_view);
            labelView = (TextView) view.findViewById(R.id.result_label);
            descriptionView = (TextView) view.findViewById(R.id.result_description_label);
            winnerPhotoView = (ImageView) view.findViewById(R.id.winner_photo);
            loserPhotoView = (ImageView) view.findViewById(R.id.loser_photo);
            winnerMedalView = (ImageView) view.findViewById(R.id.winner_medal_icon);
            // This looks up the same view as backBtn, here so the colour of the button can change
            // with the result.
            backButton = (Button) view.findViewById(R.id.back_to_home);

            int result;
            Log.d("PKTask", "userStepsFreq:" + userStepsFreq + ",peerStepsFreq:" + peerStepsFreq);
            // Float.valueOf throws NullPointerException if a frequency key is missing and
            // NumberFormatException if its text is not a number, so both frequency arguments must
            // be present and numeric.
            float UserStepFreq = Float.valueOf(userStepsFreq);
            float PeerStepFreq = Float.valueOf(peerStepsFreq);

            // Only step frequency decides the result; steps and running time are shown but not
            // compared. For example, user 152.4 against peer 148.0 gives 1.
            if (UserStepFreq > PeerStepFreq)
            {
                result = 1;
            } else if (UserStepFreq < PeerStepFreq)
            {
                result = -1;
            } else
            {
                result = 0;
            }
            Log.d("PKTask", "pk result:" + result);
            // Locale.US keeps a dot as the decimal mark, and one decimal place rounds the value,
            // so 152.46 becomes "152.5".
            userStepsFreq = String.format(Locale.US, "%.1f", UserStepFreq);
            peerStepsFreq = String.format(Locale.US, "%.1f", PeerStepFreq);
            int userId;
            int competeId;
            // The photos come from drawable ids picked by a demo user-name preference, not from
            // the real avatars. The demo user gets one fixed picture and the opponent the other,
            // and the pair swaps when the stored name differs from the default.
            String userNameStr = Utils.getSharedPreferenceStringValue(getActivity(), "demo_user_name", "John");
            if ("John".equals(userNameStr))
            {
                userId = Utils.getUserPhotographByUserName("John");
                competeId = Utils.getUserPhotographByUserName("Jay");
            } else
            {
                userId = Utils.getUserPhotographByUserName("Jay");
                competeId = Utils.getUserPhotographByUserName("John");
            }

            // User wins: the user goes in the winner slot with the medal and the red button.
            if (result > 0)
            {
                winnerMedalView.setVisibility(View.VISIBLE);
                backButton.setBackgroundResource(R.drawable.pk_result_btn_red_bg);
                bgView.setBackgroundResource(R.drawable.pk_result_bg_win);
                iconView.setImageResource(R.drawable.pk_win_icon);
                labelView.setText(R.string.pk_result_win);
                descriptionView.setText(R.string.pk_result_win_des_str);
                winnerPhotoView.setImageResource(userId);
                loserPhotoView.setImageResource(competeId);
                winnerNameTextView.setText(userName);
                winnerStepsFreqTextView.setText(userStepsFreq.toString());
                winnerStepsTextView.setText(userSteps);
                winnerRunningTimeTextView.setText(userRunningTime);

                loserNameTextView.setText(peerName);
                loserStepsFreqTextView.setText(peerStepsFreq.toString());
                loserStepsTextView.setText(peerSteps);
                loserRunningTimeTextView.setText(peerRunningTime);
            } else if (result < 0)
            {
                // User loses: the peer fills the winner slot and the user the loser slot, using
                // the lose background and icon.
                winnerMedalView.setVisibility(View.VISIBLE);
                backButton.setBackgroundResource(R.drawable.pk_result_btn_red_bg);
                bgView.setBackgroundResource(R.drawable.pk_result_bg_lose);
                iconView.setImageResource(R.drawable.pk_lose_icon);
                labelView.setText(R.string.pk_result_lose);
                descriptionView.setText(R.string.pk_result_lose_des_str);
                winnerPhotoView.setImageResource(competeId);
                loserPhotoView.setImageResource(userId);

                winnerNameTextView.setText(peerName);
                winnerStepsFreqTextView.setText(String.valueOf(peerStepsFreq));
                winnerStepsTextView.setText(peerSteps);
                winnerRunningTimeTextView.setText(peerRunningTime);

                loserNameTextView.setText(userName);

                loserStepsFreqTextView.setText(String.valueOf(userStepsFreq));
                loserStepsTextView.setText(userSteps);
                loserRunningTimeTextView.setText(userRunningTime);
            } else
            {
                // Tie: the medal is hidden, the button turns green, and the user stays in the
                // winner slot only because a layout slot is needed.
                winnerMedalView.setVisibility(View.GONE);
                backButton.setBackgroundResource(R.drawable.pk_result_btn_green_bg);
                bgView.setBackgroundResource(R.drawable.pk_result_bg_peace);
                iconView.setImageResource(R.drawable.pk_peace_icon);
                labelView.setText(R.string.pk_result_peace);
                descriptionView.setText(R.string.pk_result_peace_des_str);
                winnerPhotoView.setImageResource(userId);
                loserPhotoView.setImageResource(competeId);

                winnerNameTextView.setText(userName);
                winnerStepsFreqTextView.setText(String.valueOf(userStepsFreq));
                winnerStepsTextView.setText(userSteps);
                winnerRunningTimeTextView.setText(userRunningTime);

                loserNameTextView.setText(peerName);

                loserStepsFreqTextView.setText(String.valueOf(peerStepsFreq));
                loserStepsTextView.setText(peerSteps);
                loserRunningTimeTextView.setText(peerRunningTime);
            }
        }
    }
}
