/*
 * Shows the outcome of a PK run inside PKRunningActivity2. The view is inflated from
 * fragment_pk_result, and onViewCreated sets the activity title and wires the back button to
 * prepareToFinishGround. It then reads eight strings from the arguments, using the keys PKTask
 * puts in its result Bundle, and decides win, lose or draw by comparing the two step frequencies.
 * Each outcome fills the winner and loser slots and sets its own background, icon, labels and
 * button colour. Without arguments, only the title and back button are set up.
 */
package com.melrolia.smartsports.pkrun2;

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

public class ResultFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pk_result, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The cast requires the hosting activity to be PKRunningActivity2; the null check covers a
		// fragment that is not attached.
		final PKRunningActivity2 activity = (PKRunningActivity2) getActivity();
		if (null != activity) {
            activity.mPKTitle.setText(R.string.pk_result_title);
		}

		Button backBtn = (Button) view.findViewById(R.id.back_to_home);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getActivity is checked again at click time because the fragment may have been
				// detached after its view was created.
				if (getActivity() != null) {
					((PKRunningActivity2) getActivity()).prepareToFinishGround();
				}
			}

		});

		// With no arguments, every result view keeps whatever its layout defines.
		Bundle bundle = getArguments();
		if (null != bundle) {
			String userName = bundle.getString("UserName");
			String userStepsFreq = bundle.getString("UserStepsFreq");
			String userSteps = bundle.getString("UserSteps");
			String userRunningTime = bundle.getString("UserRunningTime");
			String peerName = bundle.getString("PeerName");
			String peerStepsFreq = bundle.getString("PeerStepsFreq");
			String peerSteps = bundle.getString("PeerSteps");
			String peerRunningTime = bundle.getString("PeerRunningTime");

			TextView winnerNameView = (TextView) view
					.findViewById(R.id.winner_name);
			TextView winnerStepsFreqView = (TextView) view
					.findViewById(R.id.winner_step_frequency);
			TextView winnerStepsView = (TextView) view
					.findViewById(R.id.winner_steps_value);
			TextView winnerRunningTimeView = (TextView) view
					.findViewById(R.id.winner_time_interval);
			TextView loserNameView = (TextView) view
					.findViewById(R.id.loser_name);
			TextView loserStepsFreqView = (TextView) view
					.findViewById(R.id.loser_step_frequency);
			TextView loserStepsView = (TextView) view
					.findViewById(R.id.loser_steps_value);
			TextView loserRunningTimeView = (TextView) view
					.findViewById(R.id.loser_time_interval);
			View bgView = view.findViewById(R.id.background_view);
			ImageView pkResultIcon = (ImageView) view
					.findViewById(R.id.pk_result_icon_view);
			TextView pkResultView = (TextView) view
					.findViewById(R.id.result_label);
			TextView pkResultDescription = (TextView) view
					.findViewById(R.id.result_description_label);
			ImageView winnerPhotoView = (ImageView) view
					.findViewById(R.id.winner_photo);
			ImageView loserPhotoView = (ImageView) view
					.findViewById(R.id.loser_photo);
			ImageView winnerMedalIcon = (ImageView) view
					.findViewById(R.id.winner_medal_icon);
			Button backToHomeBtn = (Button) view
					.findViewById(R.id.back_to_home);

			Log.d(TAG, "userStepsFreq:" + userStepsFreq + ",peerStepsFreq:"
					+ peerStepsFreq);
			// The frequencies arrive as text from PKTask's Bundle and must be parsed before they
			// can be compared.
			float fUserStepsFreq = Float.valueOf(userStepsFreq);
			float fPeerStepsFreq = Float.valueOf(peerStepsFreq);
			// 1 means the user's frequency is higher, -1 means the peer's is higher, and 0 means
			// they are equal. For example, user 2.46 against peer 2.31 gives 1.
			int pkResult = 0;
			if (fUserStepsFreq > fPeerStepsFreq) {
				pkResult = 1;
			} else if (fUserStepsFreq < fPeerStepsFreq) {
				pkResult = -1;
			}

			Log.d(TAG, "pk result:" + pkResult);

			// Only the frequencies are reformatted, to one decimal; Locale.US keeps a dot as the
			// separator on any device locale. For example, 2.46 becomes "2.5", while steps and
			// running time are shown as received.
			userStepsFreq = String.format(Locale.US, "%.1f", fUserStepsFreq);
			peerStepsFreq = String.format(Locale.US, "%.1f", fPeerStepsFreq);

			// The stored demo name defaults to "John". If it is "John", the user gets John's photo
			// and the peer gets Jay's, and any other stored value swaps them. The results are
			// image resource ids for setImageResource.
			String demoUserName = Utils.getSharedPreferenceStringValue(
					getActivity(), "demo_user_name", "John");
			int userDemoPk = 0;
			int peerDemoPk = 0;
			if ("John".equals(demoUserName)) {
				userDemoPk = Utils.getUserPhotographByUserName("John");
				peerDemoPk = Utils.getUserPhotographByUserName("Jay");
			} else {
				userDemoPk = Utils.getUserPhotographByUserName("Jay");
				peerDemoPk = Utils.getUserPhotographByUserName("John");
			}

			// Win: the user fills the winner slot with the medal shown and a red button.
			if (pkResult > 0) {
				winnerMedalIcon.setVisibility(View.VISIBLE);
				backToHomeBtn.setBackgroundResource(R.drawable.pk_result_btn_red_bg);
				bgView.setBackgroundResource(R.drawable.pk_result_bg_win);
				pkResultIcon.setImageResource(R.drawable.pk_win_icon);
				pkResultView.setText(R.string.pk_result_win);
				pkResultDescription.setText(R.string.pk_result_win_des_str);
				winnerPhotoView.setImageResource(userDemoPk);
				loserPhotoView.setImageResource(peerDemoPk);

				winnerNameView.setText(userName);
				winnerStepsFreqView.setText(userStepsFreq);
				winnerStepsView.setText(userSteps);
				winnerRunningTimeView.setText(userRunningTime);

				loserNameView.setText(peerName);
				loserStepsFreqView.setText(peerStepsFreq);
				loserStepsView.setText(peerSteps);
				loserRunningTimeView.setText(peerRunningTime);
			} else if (pkResult < 0) {
				winnerMedalIcon.setVisibility(View.VISIBLE);
				backToHomeBtn.setBackgroundResource(R.drawable.pk_result_btn_red_bg);
				bgView.setBackgroundResource(R.drawable.pk_result_bg_lose);
				pkResultIcon.setImageResource(R.drawable.pk_lose_icon);
				pkResultView.setText(R.string.pk_result_lose);
				pkResultDescription.setText(R.string.pk_result_lose_des_str);
				winnerPhotoView.setImageResource(peerDemoPk);
				loserPhotoView.setImageResource(userDemoPk);

				winnerNameView.setText(peerName);
				winnerStepsFreqView.setText(peerStepsFreq);
				winnerStepsView.setText(peerSteps);
				winnerRunningTimeView.setText(peerRunningTime);

				loserNameView.setText(userName);
				loserStepsFreqView.setText(userStepsFreq);
				loserStepsView.setText(userSteps);
				loserRunningTimeView.setText(userRunningTime);
			} else {
				winnerMedalIcon.setVisibility(View.GONE);
				backToHomeBtn.setBackgroundResource(R.drawable.pk_result_btn_green_bg);
				bgView.setBackgroundResource(R.drawable.pk_result_bg_peace);
				pkResultIcon.setImageResource(R.drawable.pk_peace_icon);
				pkResultView.setText(R.string.pk_result_peace);
				pkResultDescription.setText(R.string.pk_result_peace_des_str);
				winnerPhotoView.setImageResource(userDemoPk);
				loserPhotoView.setImageResource(peerDemoPk);

				winnerNameView.setText(userName);
				winnerStepsFreqView.setText(userStepsFreq);
				winnerStepsView.setText(userSteps);
				winnerRunningTimeView.setText(userRunningTime);

				loserNameView.setText(peerName);
				loserStepsFreqView.setText(peerStepsFreq);
				loserStepsView.setText(peerSteps);
				loserRunningTimeView.setText(peerRunningTime);
			}
		}
	}

	/**
	 * Tag for the Log calls in onViewCreated.
	 */
	private static final String TAG = "PKTask";
}
