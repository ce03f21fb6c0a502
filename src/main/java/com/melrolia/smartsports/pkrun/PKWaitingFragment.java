/*
 * Shows the waiting room before a PK run (room number, PK time, the user's own name and avatar,
 * and a nine-slot grid of other challengers), then plays a three-second countdown that hands off
 * to the hosting PKRunningActivity. init reads the fragment arguments and builds the views, and
 * only the room creator gets a start button. Clicking it sends a JSON "begin" request over the
 * activity's Netty channel and closes the static PKTask socket. The activity drives the rest
 * through the Handler from getUIHandler: a join message carrying a JoinRoomResponce refills the
 * shared challenger list that the grid adapter reads, and a start message runs the countdown,
 * whose end starts the run.
 */
package com.melrolia.smartsports.pkrun;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.RoundImageView;
import com.google.gson.Gson;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.Channel;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Must be hosted by PKRunningActivity, since every use of getActivity() here casts to that class.
 */
public class PKWaitingFragment extends Fragment implements View.OnClickListener {
	public static final String PK_TIME_KEY = "PK_TIME_KEY";
	public static final String PK_ROOM_ID_KEY = "PK_ROOM_ID_KEY";
	public static final String IS_CREATE_ROOM = "IS_CREATE_ROOM";
	public static final int MSG_PK_JOIN_ROOM_SUCCESS = 2;
	public static final int MSG_PK_START_PK_RUNNING_SUCCESS = 3;
	private static final int TOTAL_PK_TIMEOUT = 5;
	private static final int MSG_TIMER_REDUCE_ONE_SECOND = 0;
	private static final int MSG_CHANLLENGER_START_PK = 1;
	private static final int CHALLENGER_NUMBER = 9;
	private static final int COUNTING_DOWN_TIME = 1000;
	private GridView mGridView;
	private TextView mMyNameTextView;
	private TextView mPKTimeTextView;
	private TextView mRoomIDTextView;
	private TextView mReadyGoTextView;
	private Button mStartPKButton;
	private Button mCancelPKButton;
	private Timer mTimer;
	private PKTimerTask mTask;
	/**
	 * init fills this with nine placeholder entries, and join updates only change those entries in
	 * place, so the grid always has nine cells.
	 */
	private List<PKChallengerInfo> mPKChallengerInfoList = new ArrayList<PKChallengerInfo>();
	private int mTotalPKTime = 0;
	private int mRoomID = 0;
	private boolean isCreateRoom = false;
	private int mTotalTimeoutTime = TOTAL_PK_TIMEOUT;
	private int mTotalChanllenger = 1;
	private Dialog mTimeoutDailog;

	/**
	 * Built once by initAnimatorSet and kept, so a later startAnimation replays the same countdown
	 * rather than building a new one.
	 */
	AnimatorSet mAnimSet;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pkrunning_waiting,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		init(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void init(View view) {
		// The arguments must be set before the view is created; a missing int key reads as 0 and a
		// missing boolean as false, which hides the start button.
		mTotalPKTime = getArguments().getInt(PK_TIME_KEY);
		mRoomID = getArguments().getInt(PK_ROOM_ID_KEY);
		isCreateRoom = getArguments().getBoolean(IS_CREATE_ROOM);
		if (getActivity() != null) {
			((PKRunningActivity) getActivity()).setCountdown(mTotalPKTime);
		}
		// Cleared first so that a second init, when the view is recreated, still leaves exactly
		// nine entries.
		mPKChallengerInfoList.clear();
		for (int i = 0; i < CHALLENGER_NUMBER; i++) {
			PKChallengerInfo challengerInfo = new PKChallengerInfo();
			mPKChallengerInfoList.add(challengerInfo);
		}
		mMyNameTextView = (TextView) view
				.findViewById(R.id.fragment_pkruning_waiting_myname_textview);;
		if (getActivity() != null) {
			mMyNameTextView.setText(Utils.getSharedPreferenceStringValue(
					getActivity(), "NICKNAME", ""));
		}
		mReadyGoTextView = (TextView) view.findViewById(R.id.ready_go_text);
		mRoomIDTextView = (TextView) view.findViewById(R.id.fragment_pkruning_roomid_textview);
		mRoomIDTextView.setText(Utils.frontCompWithZore(mRoomID, 5));
		mPKTimeTextView = (TextView) view
				.findViewById(R.id.fragment_pkruning_waiting_pktime_textview);
		mPKTimeTextView.setText("" + mTotalPKTime);
		RoundImageView userPhotoView = ((RoundImageView) view.findViewById(R.id.me_avatar));
		if (getActivity() != null) {
			// decodeFile gives null when the stored path is empty or unreadable, and then the
			// layout's default avatar stays.
			Bitmap bitmap = BitmapFactory.decodeFile(Utils.getSharedPreferenceStringValue(getActivity(),
					"USER_PHOTO_LOCAL", ""));
			Log.v("AvatarDebug", "Utils.getSharedPreferenceStringValue(getActivity(), Utils.USER_PHOTO_LOCAL,) = " + Utils.getSharedPreferenceStringValue(getActivity(),
					"USER_PHOTO_LOCAL", ""));
			if (bitmap != null) {
				userPhotoView.setImageBitmap(bitmap);
			}
		}
		mGridView = (GridView) view.findViewById(R.id.fragment_pkruning_waiting_vs_gridview);
		mGridView.setAdapter(new GridViewAdapter(getActivity()));
		initButton(view);
	}
	public Handler getUIHandler(){
		return mHandler;
	}
	private void initButton(View view) {
		mCancelPKButton = (Button) view.findViewById(R.id.fragment_pkruning_waiting_cancel_pk_btn);
		mStartPKButton = (Button) view.findViewById(R.id.fragment_pkruning_waiting_start_pk_btn);
		// Only the creator's button gets a click listener; for joiners it is removed from layout
		// with GONE.
		if (isCreateRoom) {
			mStartPKButton.setVisibility(View.VISIBLE);
			mStartPKButton.setOnClickListener(this);
		} else {

			mStartPKButton.setVisibility(View.GONE);
		}
		mCancelPKButton.setOnClickListener(this);
	}
	public void initAnimatorSet() {
		if (mAnimSet == null) {
			Log.d("AnimDebug", "initAnimatorSet");
			// Runs linearly from 3.0 down to 0.0 over 3000 ms; its update listener sets the digit
			// and its end listener starts the run.
			ValueAnimator mValueAnimator = new ValueAnimator();
			mValueAnimator.setFloatValues(3.0f, 0.0f);
			mValueAnimator.setDuration(3000);
			mValueAnimator.setRepeatCount(0);
			mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
			mValueAnimator.addUpdateListener(mAnimatorUpdateListener);
			mValueAnimator.addListener(mAnimatorListenerAdapter);
			mValueAnimator.setInterpolator(new LinearInterpolator());
			// A repeat count of 2 gives three 1000 ms passes, so each pulse of shrink and fade-in
			// lines up with one second of the 3000 ms value animator.
			ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(mReadyGoTextView, "scaleX", 1.0f, 0.32f);
			scaleAnimatorX.setDuration(1000);
			scaleAnimatorX.setRepeatCount(2);
			scaleAnimatorX.setRepeatMode(ValueAnimator.RESTART);
			ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(mReadyGoTextView, "scaleY", 1.0f, 0.32f);
			scaleAnimatorY.setDuration(1000);
			scaleAnimatorY.setRepeatCount(2);
			scaleAnimatorY.setRepeatMode(ValueAnimator.RESTART);
			ObjectAnimator AlphaAnimator = ObjectAnimator.ofFloat(mReadyGoTextView, "alpha", 0.2f, 1f);
			AlphaAnimator.setDuration(1000);
			AlphaAnimator.setRepeatCount(2);
			AlphaAnimator.setRepeatMode(ValueAnimator.RESTART);
			mAnimSet = new AnimatorSet();
			// play().with() starts all four animators together, and the set ends when the longest
			// of them (3000 ms) finishes.
			mAnimSet.play(mValueAnimator).with(scaleAnimatorX).with(scaleAnimatorY).with(AlphaAnimator);
		}
	}
	ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// Updates can still arrive after the fragment leaves its activity, so the view is left
			// alone then.
			if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
				return;
			}
			float floatStep = (Float) animation.getAnimatedValue();
			final int step = Math.round(floatStep);
			// A digit is set only in the first half of each second: at 2.7, round gives 3 and
			// 2.7%1 is 0.7, so "3" shows; at 2.3 the fraction 0.3 fails and "3" stays. The result
			// is 3, 2, 1, and nothing is set for 0.
			if (step > 0 && floatStep%1 > 0.5f) {
				mReadyGoTextView.setText(String.valueOf(step));
			}
		}
	};
	AnimatorListenerAdapter mAnimatorListenerAdapter = new AnimatorListenerAdapter() {

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
				return;
			}
			// Hides the countdown text, then asks the activity to start running and to switch to
			// the running page with the same PK time shown here.
			mReadyGoTextView.setVisibility(View.GONE);
			PKRunningActivity parent = (PKRunningActivity) getActivity();
			parent.startRunning();
			parent.startRunningPage(mTotalPKTime);
		}
	};
	// Sends the "begin" request for this room over the PK channel
	protected void startPKNetwork() {
		if (getActivity() != null) {
			final PKRunningActivity parent = (PKRunningActivity) getActivity();
			Gson gson = new Gson();
			StartPKRequest startPKRequest = new StartPKRequest();
			startPKRequest.setRoomId(parent.getPKClientHandler().getRoomId());
			startPKRequest.setStatus("begin");
			final String requestBodyStr = gson.toJson(startPKRequest);
			new Thread(new Runnable(){
				@Override
				public void run() {
					// This message has no obj, so handleMessage only logs it and leaves the grid
					// unchanged.
					mHandler.sendEmptyMessage(MSG_PK_JOIN_ROOM_SUCCESS);
					Channel channel = parent.getChannel();
					// Without a channel the request is dropped and no error is raised.
					if (channel == null) {
						return;
					}
					// The buffer is sized to exactly the encoded bytes, and writeAndFlush sends
					// the JSON with no framing added.
					byte[] value = requestBodyStr.getBytes();
					ByteBufAllocator alloc = channel.alloc();
					ByteBuf buf = alloc.buffer(value.length);
					buf.writeBytes(value);
					channel.writeAndFlush(buf);
				}
			}).start();
		}
	}
	protected void startCountDown() {
	}
	protected void startPKTimer() {
	}
	public void startAnimation() {
		initAnimatorSet();
		// A second call while the set runs is ignored, so repeated start messages do not restart
		// the countdown.
		if (mAnimSet == null || mAnimSet.isRunning()) {
			return;
		}
		mReadyGoTextView.setVisibility(View.VISIBLE);
		mAnimSet.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		// Only the timer and challenger-start messages are dropped here; queued join and start
		// messages still run, and handleMessage then relies on its activity check.
		mHandler.removeMessages(MSG_TIMER_REDUCE_ONE_SECOND);
		mHandler.removeMessages(MSG_CHANLLENGER_START_PK);
	}
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.v("PKTask", "handleMessage");
			// Messages can arrive after detach; returning here avoids touching views and
			// preferences without an activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_CHANLLENGER_START_PK:
				break;
			case MSG_PK_JOIN_ROOM_SUCCESS:
				if (msg.obj == null) {
					Log.v("PKTask", "MSG_PK_JOIN_ROOM_SUCCESS msg.obj == null");
					break;
				}
				JoinRoomResponce joinRoomResponce = (JoinRoomResponce)msg.obj;
				Log.v("PKTask", "MSG_PK_JOIN_ROOM_SUCCESS");
				// i is the next free slot; it only advances for users other than the current one.
				int i = 0;
				// All nine slots are reset first, so users missing from this response go back to
				// the placeholder.
				for (PKChallengerInfo challengerInfo : mPKChallengerInfoList) {
					challengerInfo.isPkChallenger = false;
					challengerInfo.userinfo = null;
				}
				for (Users pkUserInfo : joinRoomResponce.getUsers()) {
					PKChallengerInfo pkUserInfoTmp = new PKChallengerInfo();
					pkUserInfoTmp.userinfo = pkUserInfo;
					pkUserInfoTmp.isPkChallenger = true;
					// The current user, matched by the "ID" preference, is skipped because the
					// header already shows them.
					if (!pkUserInfoTmp.userinfo.get_id().equals(
							Utils.getSharedPreferenceStringValue(getActivity(), "ID", ""))) {
						// With nine slots, a response listing more than nine other users would
						// index past the list here.
						mPKChallengerInfoList.get(i).isPkChallenger = pkUserInfoTmp.isPkChallenger;
						mPKChallengerInfoList.get(i).userinfo = pkUserInfoTmp.userinfo;
						i++;
					}
				}
				mPKTimeTextView.setText(joinRoomResponce.getPKTime() + "");
				// The adapter reads the same list, so notifying it redraws every cell from the
				// updated entries.
				GridViewAdapter sa = (GridViewAdapter)mGridView.getAdapter();
				sa.notifyDataSetChanged();
				break;
			case MSG_PK_START_PK_RUNNING_SUCCESS:
				startAnimation();
				break;
			default:
				super.handleMessage(msg);
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_pkruning_waiting_cancel_pk_btn:
			if (getActivity() != null) {
				((PKRunningActivity) getActivity()).showBackWarningDailog();
			}
			break;
		case R.id.fragment_pkruning_waiting_start_pk_btn:
			PKRunningActivity parent = (PKRunningActivity) getActivity();
			if (parent != null && !parent.isFinishing()) {
				startPKNetwork();
			}
			// Runs whether or not the request was sent, so the static socket is closed even when
			// the activity is finishing.
			closeSocket();
			break;

		default:
			break;
		}
	}
	private void closeSocket() {
		// Read once into a local so the null check and the close act on the same socket object.
		final Socket socket = PKTask.socket;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private class PKChallengerInfo {
		public Users userinfo;
		public boolean isPkChallenger;
	}
	private class GridViewAdapter extends BaseAdapter {
		private Context context;
		private View mPosition0View;
		public GridViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mPKChallengerInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPKChallengerInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so the grid cannot tell items apart by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewTag viewtag;

			// Recycled cells keep their ItemViewTag, so the lookups by id happen only once per
			// inflated view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.fragment_pkrunning_waiting_gridview_item, null);
				viewtag = new ItemViewTag((RoundImageView) convertView
						.findViewById(R.id.fragment_pkruning_waiting_gridview_item_imageview),
						(TextView) convertView.findViewById(R.id.fragment_pkruning_waiting_gridview_item_textview));
				convertView.setTag(viewtag);
			} else {
				viewtag = (ItemViewTag) convertView.getTag();
			}
			// The cell for slot 0 is kept so that slot 0 can be filled later, when position 1 is
			// drawn.
			if (position == 0) {
				mPosition0View = convertView;
			}
			if (mPKChallengerInfoList.get(position).isPkChallenger) {
				Log.v("PKTask", "mPKChallengerInfoList.get(position).isPkChallenger");
				// Filled data
				if (position != 0) {
					if (mPKChallengerInfoList.get(0).isPkChallenger && position == 1) {
						setGridViewItem((ItemViewTag) mPosition0View.getTag(), 0);
					}
					setGridViewItem(viewtag, position);
				}
			} else {
				// An empty slot shows the placeholder picture and text, but drawing position 1
				// still fills slot 0 if slot 0 holds a challenger.
				if (mPKChallengerInfoList.get(0).isPkChallenger && position == 1) {
					setGridViewItem((ItemViewTag) mPosition0View.getTag(), 0);
				}
				viewtag.mIcon.setImageDrawable(getResources().getDrawable(R.drawable.challenger_photo));
				viewtag.mName.setText(getResources().getString(R.string.pk_waiting_chanllenge));
			}
			return convertView;
		}
	}

	private void setGridViewItem(ItemViewTag viewtag, int position) {
		viewtag.mName.setText(mPKChallengerInfoList.get(position).userinfo.getName());
		int gender = mPKChallengerInfoList.get(position).userinfo.getGender();
		// A null or blank photo name falls back to the gender icon below.
		if (mPKChallengerInfoList.get(position).userinfo.getPhoto() != null
				&& !mPKChallengerInfoList.get(position).userinfo.getPhoto().trim().equals("")) {
			if (getActivity() != null) {
				
				String photoNameInServer = mPKChallengerInfoList.get(position).userinfo.getPhoto();
				Log.v("PKTask", "photoNameInServer = " + photoNameInServer);
				// A photo with the same name in the app cache directory is decoded directly, so a
				// challenger seen earlier needs no download.
				File fileInServer = new File(getActivity().getCacheDir(), photoNameInServer);
				if (fileInServer != null && fileInServer.exists()) {
					if (viewtag.mIcon != null) {
						Log.v("PKTask", "task.execute(fileInServer.getPath())" + ", position" + position);
						Bitmap bitmapTmp = BitmapFactory.decodeFile(fileInServer.getPath());
						viewtag.mIcon.setImageBitmap(bitmapTmp);
					}
				} else {
					// Otherwise a download task is started for this icon view and gender, and it
					// is added to the activity's task list.
					PKDownloadIconTask task = new PKDownloadIconTask(getActivity(), viewtag.mIcon, gender);
					task.execute(mPKChallengerInfoList.get(position).userinfo.getPhoto().trim());
					Log.v("PKTask", "mPKChallengerInfoList.get(position).userinfo.getPhoto().trim() = " + mPKChallengerInfoList.get(position).userinfo.getPhoto().trim());
					((PKRunningActivity) getActivity()).getPKDownloadIconTaskList().add(task);
				}
			}
		} else {
			// Only a gender equal to MAN's ordinal gets the male icon; any other value gets the
			// female one.
			if (gender == Utils.GenderType.MAN.ordinal()) {
				viewtag.mIcon.setImageResource(R.drawable.challenger_male_in);
			} else {
				viewtag.mIcon.setImageResource(R.drawable.challenger_female_in);
				
			}
		}
	}
	class ItemViewTag {
		protected TextView mName;
		protected RoundImageView mIcon;

		public ItemViewTag(RoundImageView icon, TextView name) {
			this.mName = name;
			this.mIcon = icon;
		}
	}
	/**
	 * Each run posts MSG_TIMER_REDUCE_ONE_SECOND, which handleMessage has no case for, so it goes
	 * to the default branch.
	 */
	class PKTimerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(MSG_TIMER_REDUCE_ONE_SECOND);

		}
	}
}
