/*
 * Turns running progress into spoken announcements by queuing prerecorded SoundPool samples and
 * playing them one at a time. initialize builds the pool and starts a background thread that loads
 * one voice set into soundPoolMapVoice, plus a table of per-sample delays; until that thread
 * clears bRunFlag, the handler refuses to play. Callers such as startRunning, updateRunningData
 * and playRunningEnd fill mVoicePlayTask with sound ids, using the generate methods to spell
 * numbers and times piece by piece, then post MSG_PLAY_VOICE_IN_QUEUE. The handler plays the head
 * of the queue, removes it and reposts itself after that sample's delay, abandoning audio focus
 * once the queue is empty. Static state, a single shared instance and per-run fields reset by
 * stopRunning tie these calls together.
 */
package com.melrolia.smartsports.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solrovel.antarun.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A single lazily created instance is shared through getInstance; the pool, maps and loader flag
 * are static, so the loader thread and the handler see the same objects.
 */
public class RunningVoicePlayManager {
	public static final String TAG = "RunningVoicePlayManager";
	private static Context mContext;
	private static RunningVoicePlayManager mRunningVoicePlayManager;
	private static SoundPool mSoundPool;
	/**
	 * Upper limit of samples SoundPool may sound at once; the queue starts one at a time, so
	 * overlap comes only from a sample lasting longer than its delay.
	 */
	private static final int MAX_STREAM = 80;
	private static volatile boolean bRunFlag = false; //true while the sound loading thread is running.
	private static volatile SetUpRunningSoundsThread mSetUpRunningSoundsThread;
	/**
	 * Refreshed from the voice switch preference on each handler message; when false, play
	 * messages only abandon focus.
	 */
	boolean mPlayVoice;
	/**
	 * Voice set selector from Utils.getVoiceType: 0 and 1 each pick a map in the loader thread,
	 * any other value loads none.
	 */
	int mVoiceType;

	/**
	 * The handler field is created with the instance, so it delivers messages on the looper of the
	 * thread that first calls this.
	 */
	public static RunningVoicePlayManager getInstance() {
		if (mRunningVoicePlayManager == null) {
			mRunningVoicePlayManager = new RunningVoicePlayManager();
		}
		return mRunningVoicePlayManager;
	}

	/**
	 * mContext must be set before init, because the loading started there reads the static context
	 * rather than the argument. init already calls loadVoiceResources once, so the second call
	 * usually finds the loader running and posts MSG_LOAD_VOICE for 2 s later; if the thread has
	 * already finished, it starts another one, which finds the maps built and reuses them.
	 */
	public static void initialize(Context context) {
		mContext = context;
		mRunningVoicePlayManager = getInstance();
		mRunningVoicePlayManager.init(context);
		mRunningVoicePlayManager.loadVoiceResources();
	}

	/**
	 * Points at the voice map the loader chose; it stays null until loading finishes, and the
	 * handler plays nothing while it is null.
	 */
	private static volatile HashMap<Integer, Integer> soundPoolMapVoice;
	/**
	 * Milliseconds to wait after each sample before the next plays; built once and shared by both
	 * voice sets.
	 */
	private static HashMap<Integer, Integer> durationMapVoice;
	/**
	 * Sound ids used as map keys and queue entries; they are looked up in the voice maps and
	 * durationMapVoice, never passed to SoundPool directly.
	 */
	private final static int SOUND_DING_DING = 22;
	private final static int SOUND_NIPAOLE = 23;
	private final static int SOUND_GONGLI = 24;
	private final static int SOUND_YONGSHI = 25;
	private final static int SOUND_XIAOSHI = 26;
	private final static int SOUND_FEN = 27;
	private final static int SOUND_MIAO = 28;
	private final static int SOUND_ZUIJIN_YI_GONGLI = 29;
	private final static int SOUND_BI_QIANYI_GONGLI = 30;
	private final static int SOUND_KUAILE = 36;
	private final static int SOUND_MANLE = 37;
	private final static int SOUND_JIAYOU = 39;
	private final static int SOUND_PINGJUN_PEISU = 34;
	private final static int SOUND_PAOBU_ZHONG = 21;
	private final static int SOUND_PAOBU_WANCHENG = 33;
	private final static int SOUND_GANJUE_BUCUOBA = 31;
	private final static int SOUND_ZHEYANG_JIUDUILE = 32;
	private final static int SOUND_JIXUNULIBA = 38;
	private final static int SOUND_LASHEN = 40;
	private final static int SOUND_PAODEBUCUO = 41;
	/**
	 * Zero has id 14 while 1 to 10 use their own value; DIGIT_NUMBER_10 also serves as the tens
	 * word in generateDigitNumber.
	 */
	private final static int DIGIT_NUMBER_0 = 14;
	private final static int DIGIT_NUMBER_1 = 1;
    private final static int DIGIT_NUMBER_2 = 2;
    private final static int DIGIT_NUMBER_3 = 3; 
    private final static int DIGIT_NUMBER_4 = 4; 
    private final static int DIGIT_NUMBER_5 = 5; 
    private final static int DIGIT_NUMBER_6 = 6; 
    private final static int DIGIT_NUMBER_7 = 7; 
    private final static int DIGIT_NUMBER_8 = 8; 
    private final static int DIGIT_NUMBER_9 = 9;
    private final static int DIGIT_NUMBER_10 =  10;
    private final static int DIGIT_NUMBER_POINT = 11;
    private final static int DIGIT_NUMBER_PLUS = 12;
    private final static int DIGIT_NUMBER_HUNDRED = 13;
    
    /**
     * Sample-id maps per voice set, each built once and cached, so switching back to a set reuses
     * its loaded samples.
     */
    private static HashMap<Integer, Integer> mMaleMapVoice;
    private static HashMap<Integer, Integer> mFemaleMapVoice;
    
    /**
     * Message codes for mHandler; MSG_LOAD_VOICE retries loading once a running loader has
     * finished.
     */
    private final static int MSG_PLAY_VOICE_IN_QUEUE = 3029;
    private final static int MSG_LOAD_VOICE = 3030;
    /**
     * Delay in ms after each digit, point, plus, hundred, minute or second sample; for example 5,
     * point, 6 takes 3 × 450 = 1350 ms.
     */
    private final static int DURATION_PER_NUM = 450;
    /**
     * Set while another app holds transient audio focus; playVoiceItem skips samples while it is
     * true.
     */
    private boolean mInterrupted = false;
    
    /**
     * Uses the builder on API 21 and later and the older constructor otherwise; both route to the
     * music stream, so loudness follows the media volume. The context argument is not read here;
     * loading uses the static mContext.
     */
    public synchronized void init(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {  
            SoundPool.Builder builder = new SoundPool.Builder();  
            builder.setMaxStreams(MAX_STREAM);  
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();  
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);  
            builder.setAudioAttributes(attrBuilder.build());  
            mSoundPool = builder.build();  
        } else {  
            mSoundPool = new SoundPool(MAX_STREAM, AudioManager.STREAM_MUSIC, 0);  
        }
		// The listener only logs; playback does not wait for loads to complete.
		mSoundPool.setOnLoadCompleteListener(mOnLoadCompleteListener);
		loadVoiceResources();
	}

	SoundPool.OnLoadCompleteListener mOnLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			Log.d(TAG, "onLoadComplete:sampleId=" + sampleId + ", status=" + status);
		}
	};

	/**
	 * While bRunFlag is set no new loader starts; a call during loading reschedules itself through
	 * the handler 2 s later, replacing any earlier pending retry.
	 */
	public void loadVoiceResources() {
		mNeedAudioFocus = true;
		mPlayVoice = true;
		// Read on every call, so a changed voice type takes effect on the next load.
		mVoiceType = Utils.getVoiceType(mContext);
		if(!bRunFlag) {
			bRunFlag = true;
			//execute setting up running voices.
			mSetUpRunningSoundsThread = new SetUpRunningSoundsThread(mContext, mVoiceType);
			if (mSetUpRunningSoundsThread != null) {
				mSetUpRunningSoundsThread.start();
			}
		} else {
			//There is running sound thread, just send msg to reset after it finished.
			mHandler.removeMessages(MSG_LOAD_VOICE);
			mHandler.sendEmptyMessageDelayed(MSG_LOAD_VOICE,2000);
		}

	}

	/**
	 * init voices for voice type 0 (loads the female_ resources)
	 * @return Map
	 */
	public HashMap<Integer, Integer> initMaleVoiceMap() {
		// Each load returns a SoundPool sample id stored under the matching sound id; SoundPool
		// decodes asynchronously, so the ids exist before the audio is ready.
		if(mMaleMapVoice == null) {
			mMaleMapVoice = new HashMap<Integer, Integer>();
		
			mMaleMapVoice.put(DIGIT_NUMBER_1, mSoundPool.load(mContext, R.raw.female_1, 1));
			mMaleMapVoice.put(DIGIT_NUMBER_2, mSoundPool.load(mContext, R.raw.female_2, 1));
			mMaleMapVoice.put(DIGIT_NUMBER_3, mSoundPool.load(mContext, R.raw.female_3, 1));
			mMaleMapVoice.put(DIGIT_NUMBER_4, mSoundPool.load(mContext, R.raw.female_4, 1));
			mMaleMapVoice.put(DIGIT_NUMBER_5, mSoundPool.load(mContext, R.raw.female_5, 1));
			mMaleMapVoice.put(DIGIT_NUMBER_6, mSoundPool.load(mContext, R.raw.female_6, 1));
			mMaleMapVoice.put(DIGIT_NUMBER_7, mSoundPool.load(mContext, R.raw.female_7, 1));
			mMaleMapVoice.put(DIGIT_NUMBER_8, mSoundPool.load(mContext, R.raw.female_8, 1));
			mMaleMapVoice.put(DIGIT_NUMBER_9, mSoundPool.load(mContext, R.raw.female_9, 1));
			mMaleMapVoice.put(DIGIT_NUMBER_10, mSoundPool.load(mContext, R.raw.female_10, 1));
			mMaleMapVoice.put(DIGIT_NUMBER_0, mSoundPool.load(mContext, R.raw.female_0, 1));
			mMaleMapVoice.put(DIGIT_NUMBER_POINT, mSoundPool.load(mContext, R.raw.female_dian, 1));
			mMaleMapVoice.put(DIGIT_NUMBER_PLUS, mSoundPool.load(mContext, R.raw.female_jia, 1));
			mMaleMapVoice.put(DIGIT_NUMBER_HUNDRED, mSoundPool.load(mContext, R.raw.female_bai, 1));
	        mMaleMapVoice.put(SOUND_DING_DING, mSoundPool.load(mContext, R.raw.female_dingding, 1));
	        mMaleMapVoice.put(SOUND_NIPAOLE, mSoundPool.load(mContext, R.raw.female_nipaole, 1));
	        mMaleMapVoice.put(SOUND_YONGSHI, mSoundPool.load(mContext, R.raw.female_yongshi, 1));
	        mMaleMapVoice.put(SOUND_JIAYOU, mSoundPool.load(mContext, R.raw.female_jiayou, 1));
	        mMaleMapVoice.put(SOUND_PAOBU_WANCHENG, mSoundPool.load(mContext, R.raw.female_paobuwancheng, 1));
	        mMaleMapVoice.put(SOUND_GANJUE_BUCUOBA, mSoundPool.load(mContext, R.raw.female_ganjuebucuo, 1));
	        mMaleMapVoice.put(SOUND_XIAOSHI, mSoundPool.load(mContext, R.raw.female_xiaoshi, 1));
	        mMaleMapVoice.put(SOUND_JIXUNULIBA, mSoundPool.load(mContext, R.raw.female_jixunuliba, 1));
	        mMaleMapVoice.put(SOUND_GONGLI, mSoundPool.load(mContext, R.raw.female_gongli, 1));
	        mMaleMapVoice.put(SOUND_KUAILE, mSoundPool.load(mContext, R.raw.female_kuaile, 1));
	        mMaleMapVoice.put(SOUND_LASHEN, mSoundPool.load(mContext, R.raw.female_lashen, 1));
	        mMaleMapVoice.put(SOUND_MANLE, mSoundPool.load(mContext, R.raw.female_manle, 1));
	        mMaleMapVoice.put(SOUND_FEN, mSoundPool.load(mContext, R.raw.female_fen, 1));
	        mMaleMapVoice.put(SOUND_ZUIJIN_YI_GONGLI, mSoundPool.load(mContext, R.raw.female_zuijinyigongli, 1));
	        mMaleMapVoice.put(SOUND_PAODEBUCUO, mSoundPool.load(mContext, R.raw.female_paodebucuo, 1));
	        mMaleMapVoice.put(SOUND_MIAO, mSoundPool.load(mContext, R.raw.female_miao, 1));
	        mMaleMapVoice.put(SOUND_PINGJUN_PEISU, mSoundPool.load(mContext, R.raw.female_pingjunpeisu, 1));
	        mMaleMapVoice.put(SOUND_PAOBU_ZHONG, mSoundPool.load(mContext, R.raw.female_paobuzhong, 1));
	        mMaleMapVoice.put(SOUND_BI_QIANYI_GONGLI, mSoundPool.load(mContext, R.raw.female_biqianyigongli, 1));
	        mMaleMapVoice.put(SOUND_ZHEYANG_JIUDUILE, mSoundPool.load(mContext, R.raw.female_zheyangjiuduile, 1));
		}
		return mMaleMapVoice;
	}
	/**
	 * init voices for voice type 1 (loads the male_ resources)
	 * @return Map
	 */
	public HashMap<Integer, Integer> initFemaleVoiceMap() {
		// Same key set as the other map, so every queued sound id resolves in either voice.
		if(mFemaleMapVoice == null) {
			mFemaleMapVoice = new HashMap<Integer, Integer>();
		
			mFemaleMapVoice.put(DIGIT_NUMBER_1, mSoundPool.load(mContext, R.raw.male_1, 1));
			mFemaleMapVoice.put(DIGIT_NUMBER_2, mSoundPool.load(mContext, R.raw.male_2, 1));
			mFemaleMapVoice.put(DIGIT_NUMBER_3, mSoundPool.load(mContext, R.raw.male_3, 1));
			mFemaleMapVoice.put(DIGIT_NUMBER_4, mSoundPool.load(mContext, R.raw.male_4, 1));
			mFemaleMapVoice.put(DIGIT_NUMBER_5, mSoundPool.load(mContext, R.raw.male_5, 1));
			mFemaleMapVoice.put(DIGIT_NUMBER_6, mSoundPool.load(mContext, R.raw.male_6, 1));
			mFemaleMapVoice.put(DIGIT_NUMBER_7, mSoundPool.load(mContext, R.raw.male_7, 1));
			mFemaleMapVoice.put(DIGIT_NUMBER_8, mSoundPool.load(mContext, R.raw.male_8, 1));
			mFemaleMapVoice.put(DIGIT_NUMBER_9, mSoundPool.load(mContext, R.raw.male_9, 1));
			mFemaleMapVoice.put(DIGIT_NUMBER_10, mSoundPool.load(mContext, R.raw.male_10, 1));
			mFemaleMapVoice.put(DIGIT_NUMBER_0, mSoundPool.load(mContext, R.raw.male_0, 1));
			mFemaleMapVoice.put(DIGIT_NUMBER_POINT, mSoundPool.load(mContext, R.raw.male_dian, 1));
			mFemaleMapVoice.put(DIGIT_NUMBER_PLUS, mSoundPool.load(mContext, R.raw.male_jia, 1));
			mFemaleMapVoice.put(DIGIT_NUMBER_HUNDRED, mSoundPool.load(mContext, R.raw.male_bai, 1));
			mFemaleMapVoice.put(SOUND_DING_DING, mSoundPool.load(mContext, R.raw.male_dingding, 1));
			mFemaleMapVoice.put(SOUND_NIPAOLE, mSoundPool.load(mContext, R.raw.male_nipaole, 1));
			mFemaleMapVoice.put(SOUND_YONGSHI, mSoundPool.load(mContext, R.raw.male_yongshi, 1));
			mFemaleMapVoice.put(SOUND_JIAYOU, mSoundPool.load(mContext, R.raw.male_jiayou, 1));
			mFemaleMapVoice.put(SOUND_PAOBU_WANCHENG, mSoundPool.load(mContext, R.raw.male_paobuwancheng, 1));
			mFemaleMapVoice.put(SOUND_GANJUE_BUCUOBA, mSoundPool.load(mContext, R.raw.male_ganjuebucuo, 1));
			mFemaleMapVoice.put(SOUND_XIAOSHI, mSoundPool.load(mContext, R.raw.male_xiaoshi, 1));
			mFemaleMapVoice.put(SOUND_JIXUNULIBA, mSoundPool.load(mContext, R.raw.male_jixunuliba, 1));
			mFemaleMapVoice.put(SOUND_GONGLI, mSoundPool.load(mContext, R.raw.male_gongli, 1));
			mFemaleMapVoice.put(SOUND_KUAILE, mSoundPool.load(mContext, R.raw.male_kuaile, 1));
			mFemaleMapVoice.put(SOUND_LASHEN, mSoundPool.load(mContext, R.raw.male_lashen, 1));
			mFemaleMapVoice.put(SOUND_MANLE, mSoundPool.load(mContext, R.raw.male_manle, 1));
			mFemaleMapVoice.put(SOUND_FEN, mSoundPool.load(mContext, R.raw.male_fen, 1));
			mFemaleMapVoice.put(SOUND_ZUIJIN_YI_GONGLI, mSoundPool.load(mContext, R.raw.male_zuijinyigongli, 1));
			mFemaleMapVoice.put(SOUND_PAODEBUCUO, mSoundPool.load(mContext, R.raw.male_paodebucuo, 1));
			mFemaleMapVoice.put(SOUND_MIAO, mSoundPool.load(mContext, R.raw.male_miao, 1));
			mFemaleMapVoice.put(SOUND_PINGJUN_PEISU, mSoundPool.load(mContext, R.raw.male_pingjunpeisu, 1));
			mFemaleMapVoice.put(SOUND_PAOBU_ZHONG, mSoundPool.load(mContext, R.raw.male_paobuzhong, 1));
			mFemaleMapVoice.put(SOUND_BI_QIANYI_GONGLI, mSoundPool.load(mContext, R.raw.male_biqianyigongli, 1));
			mFemaleMapVoice.put(SOUND_ZHEYANG_JIUDUILE, mSoundPool.load(mContext, R.raw.male_zheyangjiuduile, 1));
		}
		return mFemaleMapVoice;
	}

	/**
	 * Every key of both voice maps has an entry here, so the unboxed durationMapVoice.get in the
	 * handler finds a value for any sound that has a sample.
	 */
	public void initVoiceDurationMap() {
		if(durationMapVoice == null) {
			durationMapVoice = new HashMap<Integer, Integer>();
			/* define numbers and their duration */
			durationMapVoice.put(DIGIT_NUMBER_1, DURATION_PER_NUM);
			durationMapVoice.put(DIGIT_NUMBER_2, DURATION_PER_NUM);
			durationMapVoice.put(DIGIT_NUMBER_3, DURATION_PER_NUM);
			durationMapVoice.put(DIGIT_NUMBER_4, DURATION_PER_NUM);
			durationMapVoice.put(DIGIT_NUMBER_5, DURATION_PER_NUM);
			durationMapVoice.put(DIGIT_NUMBER_6, DURATION_PER_NUM);
			durationMapVoice.put(DIGIT_NUMBER_7, DURATION_PER_NUM);
			durationMapVoice.put(DIGIT_NUMBER_8, DURATION_PER_NUM);
			durationMapVoice.put(DIGIT_NUMBER_9, DURATION_PER_NUM);
			durationMapVoice.put(DIGIT_NUMBER_10, DURATION_PER_NUM);
			durationMapVoice.put(DIGIT_NUMBER_0, DURATION_PER_NUM);
			durationMapVoice.put(DIGIT_NUMBER_POINT, DURATION_PER_NUM);
			durationMapVoice.put(DIGIT_NUMBER_PLUS, DURATION_PER_NUM);
			durationMapVoice.put(DIGIT_NUMBER_HUNDRED, DURATION_PER_NUM);
			durationMapVoice.put(SOUND_FEN, DURATION_PER_NUM);
			durationMapVoice.put(SOUND_MIAO, DURATION_PER_NUM);
			/* define fixed sound effect duration */
			durationMapVoice.put(SOUND_XIAOSHI, 600);
			durationMapVoice.put(SOUND_PAOBU_ZHONG, 1200);
			durationMapVoice.put(SOUND_DING_DING, 1000);
			durationMapVoice.put(SOUND_NIPAOLE, 900);
			durationMapVoice.put(SOUND_GONGLI, 1200);
			durationMapVoice.put(SOUND_YONGSHI, 1000);
			durationMapVoice.put(SOUND_ZUIJIN_YI_GONGLI, 1700);
			durationMapVoice.put(SOUND_BI_QIANYI_GONGLI, 1400);
			durationMapVoice.put(SOUND_KUAILE, 850);
			durationMapVoice.put(SOUND_MANLE, 850);
			durationMapVoice.put(SOUND_JIAYOU, 700);
			durationMapVoice.put(SOUND_PAODEBUCUO, 1000);
			durationMapVoice.put(SOUND_JIXUNULIBA, 1500);
			durationMapVoice.put(SOUND_PAOBU_WANCHENG, 1200);
			durationMapVoice.put(SOUND_PINGJUN_PEISU, 1300);
			durationMapVoice.put(SOUND_GANJUE_BUCUOBA, 1500);
			durationMapVoice.put(SOUND_ZHEYANG_JIUDUILE, 1100);
			durationMapVoice.put(SOUND_LASHEN, 3000);
		}
	}
	
	/**
	 * Drops pending play messages and queued items, then releases focus; a sample already handed
	 * to SoundPool is not stopped.
	 */
	public void cancelVoicePlay(){
		if(mHandler != null){
			mHandler.removeMessages(MSG_PLAY_VOICE_IN_QUEUE);
		}
		if(mVoicePlayTask != null){
			mVoicePlayTask.clear();
		}
		abandonAudioFocus();
	}

	/**
	 * Plays one sound id immediately, outside the queue's timing. Silent or vibrate ringer mode
	 * and transient focus loss mute it, yet the handler still removes the item, so it is skipped
	 * rather than delayed.
	 */
	public void playVoiceItem(int soundID) {
		Log.d(TAG, "playVoiceItem:soundId=" + soundID);
		mAudioManager = getAudioManager();
		int ringerMode = mAudioManager.getRingerMode();
		if(ringerMode == AudioManager.RINGER_MODE_SILENT
				|| ringerMode == AudioManager.RINGER_MODE_VIBRATE
				|| mInterrupted){
		    return;
		}
		float streamVolumeCurrent = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Scales to the music stream's level, e.g. 9 of 15 gives 0.6; SoundPool volumes run from 0
		// to 1.
		float volume = streamVolumeCurrent / streamVolumeMax;
		Log.d(TAG, "playVoiceItem:volume=" + volume);
		// Priority 1, no loop, normal rate; the sound id is translated to a sample id through the
		// chosen voice map.
		mSoundPool.play(soundPoolMapVoice.get(soundID), volume, volume, 1, 0,
				1f);
	}

	/**
	 * Caches the AudioManager; returns null until a context has been set.
	 */
	public AudioManager getAudioManager() {
		if (mContext == null) {
			return null;
		}
		if (mAudioManager == null){
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		}
		return mAudioManager;
	}

	/**
	 * Drives the queue on the handler's looper; the voice switch preference is reread on each
	 * message.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(mContext != null){
				mPlayVoice = Utils.getSharedPreferenceBooleanValue(mContext, "key_voice_switch",true);
				// bRunFlag blocks playback while samples load; then a play message only abandons
				// focus and keeps the queue, and a load message is dropped.
				if(mPlayVoice && !bRunFlag 
						&& mSoundPool != null && soundPoolMapVoice != null) {
					switch (msg.what) {
					case MSG_PLAY_VOICE_IN_QUEUE:
						if(mVoicePlayTask != null && !mVoicePlayTask.isEmpty()){
							int soundID = mVoicePlayTask.get(0);
							// If the head sound has no sample it is neither played nor removed and
							// no next message is posted; the queue moves again only when a method
							// that clears and reposts runs.
							if(soundPoolMapVoice.get(soundID) != null){
								playVoiceItem(soundID);
								mVoicePlayTask.remove(0);
								// The next item plays after this sample's delay, e.g. 450 ms after
								// a digit.
								long delay = durationMapVoice.get(soundID);
								sendEmptyMessageDelayed(MSG_PLAY_VOICE_IN_QUEUE, delay);
							}
						}else{
							// Queue drained: release the transient focus taken when it was filled.
							abandonAudioFocus();
						}
						break;
					case MSG_LOAD_VOICE:
						loadVoiceResources();
						break;
					}
				} else if (msg.what == MSG_PLAY_VOICE_IN_QUEUE) {
					abandonAudioFocus();
				}
				
			}
		}

	};

	/**
	 * Pending sound ids, head first; each announcing method clears it before refilling.
	 */
	List<Integer> mVoicePlayTask = new ArrayList<Integer>();

	/**
	 * Distance and elapsed time at the last per-kilometer announcement; updateRunningData compares
	 * against mDistance.
	 */
	float mDistance = 0;
	int mEllapsedTime = 0;
	/**
	 * Guards startRunning so the start phrase plays once per run until stopRunning.
	 */
	boolean mStarted = false;

	/**
	 * Play Running start voice, play it only when begin exercise request.
	 */
	public void playRunningStart() {
		Log.d(TAG, "playRunningStart");
		// Focus is taken first; the queue and pending play messages are then cleared so items of
		// an earlier announcement cannot interleave with this one.
		checkAudioFocus();
		mVoicePlayTask.clear();
		mHandler.removeMessages(MSG_PLAY_VOICE_IN_QUEUE);
		mVoicePlayTask.add(SOUND_PAOBU_ZHONG);
		mHandler.sendEmptyMessage(MSG_PLAY_VOICE_IN_QUEUE);
	}

	/**
	 * Duration of the previous announced segment; 0 means none yet, which skips the comparison in
	 * playRecordPerKM.
	 */
	int mLastKMPeisu = 0;
	/**
	 * Latest totals from callers, reset by stopRunning.
	 */
	float mTotalDistance = 0;
	int mTotalEllapsedTime = 0;
    /**
     * Only AUDIOFOCUS_LOSS_TRANSIENT mutes; any other change, including a permanent loss or
     * regaining focus, clears mInterrupted.
     */
    AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT == focusChange) {
                mInterrupted = true;
            } else {
                mInterrupted = false;
            }
            Log.d(TAG, "onAudioFocusChange "+focusChange);
        }
    }; 
	/**
	 * Play Running end voice, play it when current exercise is exited.
	 * @param distance
	 * @param ellapsedTime
	 */
	public void playRunningEnd(float distance, int ellapsedTime,int speed) {
		Log.d(TAG, ""+distance);
		mTotalDistance = distance;
		mTotalEllapsedTime = ellapsedTime;
		Log.d(TAG, "playRunningEnd");

		// An exact zero distance queues nothing and leaves any current announcement running.
		if (mTotalDistance != 0) 
		{
			mVoicePlayTask.clear();
			mHandler.removeMessages(MSG_PLAY_VOICE_IN_QUEUE);
			checkAudioFocus();
			mVoicePlayTask.add(SOUND_PAOBU_WANCHENG);
			mVoicePlayTask.add(SOUND_NIPAOLE);
			// Distance is spoken with up to two decimals, e.g. 5.6 becomes 5, DIGIT_NUMBER_POINT,
			// 6.
			generateFloatNumber(mTotalDistance, mVoicePlayTask);
			mVoicePlayTask.add(SOUND_GONGLI);
			mVoicePlayTask.add(SOUND_PINGJUN_PEISU);
			// The average pace comes from speed, read as seconds by generateTime, e.g. 330 speaks
			// 5, SOUND_FEN, 3, DIGIT_NUMBER_10, SOUND_MIAO; ellapsedTime is only stored.
			generateTime(speed, mVoicePlayTask);
            mVoicePlayTask.add(SOUND_GANJUE_BUCUOBA);
            mVoicePlayTask.add(SOUND_ZHEYANG_JIUDUILE);
            mVoicePlayTask.add(SOUND_LASHEN);
			mHandler.sendEmptyMessage(MSG_PLAY_VOICE_IN_QUEUE);

		}
	}

	/**
	 * Start a new running exercise, set some flags.
	 */
	public void startRunning() 
	{
		// Repeated calls during a run do nothing.
		if (!mStarted) 
		{
			playRunningStart();
			mStarted = true;
		}
	}

	/**
	 * Stop a existed running exercise, clear flags.
	 */
	public void stopRunning() 
	{
		// Zeroing mDistance lets the next run announce from its first kilometer, and zeroing
		// mLastKMPeisu skips the comparison for that one.
		mStarted = false;
		mDistance = 0;
		mEllapsedTime = 0;
		mLastKMPeisu = 0;
		mTotalDistance = 0;
		mTotalEllapsedTime = 0;

	}
	/**
	 * Plays the record voice each time the distance passes a whole kilometer.
	 * Play 1KM when distance is 1.00-1.99,play 2KM when distance is 2.00-2.99,......
	 * @param distance
	 * @param ellapsedTime
	 *
	 */
	public void updateRunningData(float distance, int ellapsedTime)
	{
		Log.d(TAG, ""+distance);
		mTotalDistance = distance;
		mTotalEllapsedTime = ellapsedTime;
		// Whole-kilometer test: 0.98 to 1.03 gives 0 < 1 and announces 1; a jump from 0.9 to 2.1
		// announces only 2. mDistance changes only here, so readings within the same kilometer are
		// ignored.
		if ((int) Math.floor(mDistance) < (int) Math.floor(distance)) 
		{
			// The distance is truncated to whole kilometers before it is spoken.
			playRecordPerKM((int) distance, ellapsedTime);
			// Updated after playRecordPerKM, which needs the previous mEllapsedTime to work out
			// the latest segment's time.
			mDistance = distance;
			mEllapsedTime = ellapsedTime;
		}

	}

	/**
	 * Generate a number which is less than 1K. e.g:456 or 10 or 1 
	 * @param number
	 * @param groupVoice
	 */
	public void generateDigitNumber(int number, List<Integer> groupVoice) {
		// Expects 0 to 999. Examples: 456 gives 4, hundred, 5, ten, 6; 15 gives ten, 5 with no
		// leading 1; 105 gives 1, hundred, 0, 5; 100 gives 1, hundred; 0 gives 0.
		int tmp = number;
		int hundredDigit = tmp / 100;
		int decadeDigit = tmp % 100 / 10;
		int units = tmp % 10;
		if (hundredDigit > 0) 
		{
			generateSingleNumber(hundredDigit, groupVoice);
			groupVoice.add(DIGIT_NUMBER_HUNDRED);
		}
		if (decadeDigit > 0) 
		{
			// The lone 1 before ten is dropped only below 100, so 115 still gives 1, hundred, 1,
			// ten, 5.
			if (!((hundredDigit == 0) && (decadeDigit==1)))
			{
			    generateSingleNumber(decadeDigit, groupVoice);
			}
			groupVoice.add(DIGIT_NUMBER_10);
		} 
		else 
		{
			// Zero tens between a hundreds digit and nonzero units is spoken as 0, since
			// decadeDigit is 0 here.
			if (hundredDigit > 0 && units > 0 && decadeDigit==0) {
				generateSingleNumber(decadeDigit, groupVoice);
			}
		}
		// a trailing zero is only spoken when the whole number is zero
		if ((hundredDigit <= 0 && decadeDigit <= 0 || units != 0) && units >= 0) 
		{
			generateSingleNumber(units, groupVoice);
		}
	}

	/**
	 * Generate a number with up to two decimal places. e.g:5.6 or 10 or 1.25 
	 * @param number
	 * @param groupVoice
	 */
	public void generateFloatNumber(float number, List<Integer> groupVoice) {
		// Whole part first through generateDigitNumber, so it shares that method's 0 to 999 range.
		int tmp = (int) Math.floor(number);
		generateDigitNumber(tmp, groupVoice);
		// Going through Float.toString keeps the short decimal form, so 5.6f yields a remainder of
		// exactly 0.6 rather than the float's binary expansion.
		BigDecimal decimal = new BigDecimal(Float.toString(number)).remainder(BigDecimal.ONE);
		// Truncates to hundredths: 0.6 gives 60 and 0.256 gives 25.
		int decimalInt = decimal.movePointRight(2).intValue();
		if (decimalInt > 0) 
		{
			groupVoice.add(DIGIT_NUMBER_POINT);
			// Tenths are always spoken and hundredths only if nonzero: 3.05 gives point, 0, 5
			// while 5.6 gives point, 6.
			generateSingleNumber(decimalInt / 10, groupVoice);
			if (decimalInt % 10 > 0)
			{
				generateSingleNumber(decimalInt % 10, groupVoice);
			}
		}
	}

	/**
	 * Generate a single number, e.g.0,1,2......
	 * @param number : its last digit is used
	 * @param groupVoice
	 */
	public void generateSingleNumber(int number, List<Integer> groupVoice) 
	{
		// Only the last digit counts, so 12 speaks 2; a negative remainder matches no case and
		// adds nothing.
		int realNumber = number % 10;
		switch (realNumber) 
		{
		case 0:
			groupVoice.add(DIGIT_NUMBER_0);
			break;
		case 1:
			groupVoice.add(DIGIT_NUMBER_1);
			break;
		case 2:
			groupVoice.add(DIGIT_NUMBER_2);
			break;
		case 3:
			groupVoice.add(DIGIT_NUMBER_3);
			break;
		case 4:
			groupVoice.add(DIGIT_NUMBER_4);
			break;
		case 5:
			groupVoice.add(DIGIT_NUMBER_5);
			break;
		case 6:
			groupVoice.add(DIGIT_NUMBER_6);
			break;
		case 7:
			groupVoice.add(DIGIT_NUMBER_7);
			break;
		case 8:
			groupVoice.add(DIGIT_NUMBER_8);
			break;
		case 9:
			groupVoice.add(DIGIT_NUMBER_9);
			break;
		}
	}

	/**
	 * Convert the time in second unit to voice time format.
	 * @param second
	 * @param groupVoice
	 */
	public void generateTime(int second, List<Integer> groupVoice) 
	{
		// Minutes and seconds below are taken after removing whole hours, so 7260 gives 2,
		// SOUND_XIAOSHI, 1, SOUND_FEN.
		int hour = second/3600;

		// The test includes 3600, so hours are spoken from 3600 seconds on. 3725 gives 1,
		// SOUND_XIAOSHI, 2, SOUND_FEN, 5, SOUND_MIAO; zero seconds queues nothing.
		if (second >= 3600) 
		{
			if(hour > 0){
				generateDigitNumber(hour, groupVoice);
				groupVoice.add(SOUND_XIAOSHI);
			}
		}
		int min = second % 3600 / 60;
		if (min > 0) 
		{
			generateDigitNumber(min, groupVoice);
			groupVoice.add(SOUND_FEN);
		}
		// Minutes and seconds are always below 60, within generateDigitNumber's range.
		int sec = (second % 60);
		if (sec > 0)
		{
			generateDigitNumber(sec, groupVoice);
			groupVoice.add(SOUND_MIAO);
		}
	}

	/**
	 * Play the voices per kilometer.
	 * @param distance
	 */
	public void playRecordPerKM(int distance, int ellapsedTime) {
		// Replaces any queued announcement: the queue and pending play messages are cleared before
		// refilling.
		mVoicePlayTask.clear();
		mHandler.removeMessages(MSG_PLAY_VOICE_IN_QUEUE);
		checkAudioFocus();
		mVoicePlayTask.add(SOUND_NIPAOLE);
		generateDigitNumber(distance, mVoicePlayTask);
		mVoicePlayTask.add(SOUND_GONGLI);
		mVoicePlayTask.add(SOUND_YONGSHI);
		generateTime(ellapsedTime, mVoicePlayTask);
		// Time of the latest segment, measured from the elapsed time saved at the previous
		// announcement; on a run's first kilometer that saved time is 0, so the whole time counts.
		int pieceTime = ellapsedTime - mEllapsedTime;
		if (mLastKMPeisu > 0) {
			mVoicePlayTask.add(SOUND_ZUIJIN_YI_GONGLI);

			generateTime(pieceTime, mVoicePlayTask);
			// Example: previous 300, now 310 adds SOUND_BI_QIANYI_GONGLI, SOUND_MANLE, then the 10
			// s gap as DIGIT_NUMBER_10, SOUND_MIAO; now 290 adds SOUND_KUAILE instead; equal times
			// add no comparison.
			if(pieceTime != mLastKMPeisu){
				mVoicePlayTask.add(SOUND_BI_QIANYI_GONGLI);
				if(pieceTime < mLastKMPeisu){
					mVoicePlayTask.add(SOUND_KUAILE);
					
				}else if(pieceTime > mLastKMPeisu){
					mVoicePlayTask.add(SOUND_MANLE);
				}
				int diffTime = Math.abs(pieceTime - mLastKMPeisu);
				generateTime(diffTime, mVoicePlayTask);
			}
		}
		// Stored even on the first kilometer so the next announcement can compare against it.
		mLastKMPeisu = pieceTime;

		mVoicePlayTask.add(SOUND_JIAYOU);
		mVoicePlayTask.add(SOUND_PAODEBUCUO);
		mVoicePlayTask.add(SOUND_JIXUNULIBA);
		mHandler.sendEmptyMessage(MSG_PLAY_VOICE_IN_QUEUE);
	}
	
    /**
     * Called when the queue drains or is cancelled and when the focus preference is off; does
     * nothing without a context.
     */
    private void abandonAudioFocus() {
        mAudioManager = getAudioManager();
        if (mAudioManager != null)
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
    }
    
    private boolean needAudioFocus() {
    	// Reread from preferences on each check, defaulting to true.
    	mNeedAudioFocus = Utils.getSharedPreferenceBooleanValue(mContext, "key_void_audio_focus",true);
        return mNeedAudioFocus;
    }
    boolean mNeedAudioFocus;
    /**
     * Called before each announcement is queued; with the preference off it releases focus instead
     * of requesting it.
     */
    public void checkAudioFocus()
    {
        if(needAudioFocus()){
            requestAudioFocus();
        }else{
            abandonAudioFocus();
        }
    }

    /**
     * Asks for transient focus on the music stream; returns -1 without an AudioManager, otherwise
     * the request result, which checkAudioFocus ignores.
     */
    private int requestAudioFocus() {
        int ret=-1;
        mAudioManager = getAudioManager();
        
        if (mAudioManager != null)
            ret = mAudioManager.requestAudioFocus(mAudioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        return ret;
    }
    
	AudioManager mAudioManager;

	/**
	 * Loads the chosen voice set off the calling thread by writing the outer class's static
	 * fields, which the handler reads.
	 */
	public class SetUpRunningSoundsThread extends Thread {
        private Context mContext;
        private int mLoadType = 0; //0 ; male 1: female

        public SetUpRunningSoundsThread(Context context, int loadType) {
            mContext = context;
            mLoadType = loadType;
        }

        public void run() {
        	try {
        		Log.i(TAG, "SetUpRunningSoundsThread run ---");
            	//init sound resources
            	if(mLoadType==0) {
                    // Type 0 uses initMaleVoiceMap and type 1 initFemaleVoiceMap; other types
                    // leave soundPoolMapVoice as it was.
                    soundPoolMapVoice = initMaleVoiceMap();
            	} else if(mLoadType == 1) {
                    soundPoolMapVoice = initFemaleVoiceMap();
            	} 
                initVoiceDurationMap();
                mSetUpRunningSoundsThread = null;
                // Clearing bRunFlag after the maps are assigned lets the handler play and act on
                // load messages again.
                bRunFlag = false;
        	} finally {
            	// Only clears the reference if no newer thread has replaced it.
            	if(mSetUpRunningSoundsThread == this){
            		mSetUpRunningSoundsThread = null;
            	}
        	}
        	
        }
    }
}
