/*
 * Plays one of four encouragement clips picked from a step frequency, raising the music stream to
 * its maximum volume while the clip plays. The earlier volume level is saved before the raise and
 * restored afterwards. start stops any previous clip before saving the current volume. Both the
 * completion listener and stop put the saved level back.
 */
package com.melrolia.smartsports.pkrun;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.solrovel.antarun.R;

public class InspirePlayer {
    public static final String TAG = "InspirePlayer";

    /**
     * Thresholds are in steps per second, matching start's division of steps per minute by 60.
     */
    final float FREQ_LEVEL_ONE = 4.5f;
    final float FREQ_LEVEL_TWO = 6.0f;
    final float FREQ_LEVEL_THREE = 8.0f;
    private MediaPlayer mMediaPlayer;
    Context mContext;

    private AudioManager mAudioManager;

    /**
     * Music-stream level saved before start raises the volume to the maximum; it is restored on
     * completion or on stop.
     */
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
        float freq = 0f;
        // Converts steps per minute to steps per second: e.g. 300 gives 5.0, which falls between
        // 4.5 and 6.0 and selects inspire2, while 240 gives 4.0 and keeps inspire1.
        freq = Float.valueOf(step_freq) / 60;
        Log.d(TAG, "Ready To play music " + freq);
        int default_resid = R.raw.inspire1;
        if (freq <= FREQ_LEVEL_ONE) {
            default_resid = R.raw.inspire1;
        } else if (freq > FREQ_LEVEL_ONE && freq <= FREQ_LEVEL_TWO) {
            default_resid = R.raw.inspire2;
        } else if (freq > FREQ_LEVEL_TWO && freq <= FREQ_LEVEL_THREE) {
            default_resid = R.raw.inspire3;
        } else if (freq > FREQ_LEVEL_THREE) {
            default_resid = R.raw.inspire4;
        }

        // Stopping before the volume is read keeps the right level saved. If the previous clip is
        // still playing, the stream is at maximum, and stop first puts the earlier level back, so
        // that level and not the maximum is saved again.
        stop();
        mVolumeLevel = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        getAudioManager().setStreamVolume(
                AudioManager.STREAM_MUSIC,
                getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                0);

        mMediaPlayer = MediaPlayer.create(mContext, default_resid);
        // create returns null if the player cannot be built; nothing is started then.
        if (mMediaPlayer != null) {

            mMediaPlayer.start();

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeLevel, 0);
                }
            });

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "MediaPlayer-onError!!!!!");
                    // Returning false makes MediaPlayer call the completion listener, so the
                    // volume is also restored after an error.
                    return false;
                }
            });
        }

    }

    public void stop() {
        // Only a playing clip restores the volume here. A clip that already finished restored it
        // in onCompletion, so that path just releases the player.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeLevel, 0);
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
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
