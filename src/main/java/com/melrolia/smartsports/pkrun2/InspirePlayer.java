/*
 * Plays one of four bundled audio clips chosen by running cadence, turning the music stream to
 * full volume during playback and restoring the earlier level afterwards. start stops and releases
 * any earlier player before creating a new one. stop restores the volume only if a clip is still
 * playing and always releases the player.
 */
package com.melrolia.smartsports.pkrun2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.solrovel.antarun.R;

public class InspirePlayer {
	public final static String TAG = "InspirePlayer";
	Context mContext;
	final float FREQ_LEVEL_ONE = 4.5f;
	final float FREQ_LEVEL_TWO = 6f;
	final float FREQ_LEVEL_THREE = 8f;
	private MediaPlayer mMediaPlayer;
	private AudioManager mAudioManager;
	private int mVolumeLevel;

	public InspirePlayer(Context context) {
		mContext = context;
	}

	private AudioManager getAudioManager() {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		}
		return mAudioManager;
	}

	public void start(int step_freq) {
		// Converts steps per minute to steps per second: 300 gives 5.0, which falls between 4.5
		// and 6 and picks inspire2.
		float freq = Float.valueOf(step_freq) / 60f;
		Log.d(TAG, "Ready To play music " + freq);
		int raw_id = R.raw.inspire1;
		if (freq <= FREQ_LEVEL_ONE) {
			raw_id = R.raw.inspire1;
		} else if (freq > FREQ_LEVEL_ONE && freq <= FREQ_LEVEL_TWO) {
			raw_id = R.raw.inspire2;
		} else if (freq > FREQ_LEVEL_TWO && freq <= FREQ_LEVEL_THREE) {
			raw_id = R.raw.inspire3;
		} else if (freq > FREQ_LEVEL_THREE) {
			raw_id = R.raw.inspire4;
		}

		// Stopping first restores the volume of a clip still playing, so the level saved next is
		// the user's own and not the maximum.
		stop();
		mVolumeLevel = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
		getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC,
					getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC),
					0);
		mMediaPlayer = MediaPlayer.create(mContext, raw_id);

		if (mMediaPlayer != null) {
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On normal completion the saved volume is restored; the player itself is
					// released on the next start or stop.
					getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeLevel, 0);
				}
			});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e(TAG, "MediaPlayer-onError!!!!!");
					// Returning false makes MediaPlayer call the completion listener after an
					// error, which restores the volume.
					return false;
				}
			});
		}
	}

	public void stop() {
		// If the clip already finished, the completion listener has restored the volume, so only
		// release is needed.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeLevel, 0);
			mMediaPlayer.stop();
			release();
		} else {
			release();
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
