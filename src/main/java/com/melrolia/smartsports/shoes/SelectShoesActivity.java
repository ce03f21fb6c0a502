/*
 * Lets the user pick a pair of shoes, or none, before a run, then opens the run screen that
 * matches the sport type passed in the intent. On create, a background thread reads the shoe rows
 * from the content provider into mShoesInfoArrayList. It then fills imageArray with thumbnails
 * from a cache folder or by download, without touching views, and posts message codes to mHandler,
 * which switches between the shoe list and the add-shoes panel and refreshes the adapter. Choosing
 * a smart pair runs prepareToStart, which is called again from the Bluetooth enable result, the
 * connect callback and the battery reading until the right device is connected and the battery is
 * checked. The run starts directly or after a three-second countdown, and the chosen shoe id is
 * saved in shared preferences so the next visit can preselect it.
 */
package com.melrolia.smartsports.shoes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.BLEBaseActivity;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.UserShoesDataItem;
import com.melrolia.smartsports.cloud.getUsersResponseData;
import com.melrolia.smartsports.indoorun.RunIndoorActivity;
import com.melrolia.smartsports.outdoorun.RunOutdoorActivity;
import com.melrolia.smartsports.pairshoes.PairingShoesStateView;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.pkrun.PKRunningActivity;
import com.melrolia.smartsports.pkrun2.PKRunningActivity2;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.utils.BitmapUtils;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends BLEBaseActivity, whose Bluetooth callbacks and mBluetoothLeService drive the smart-shoe
 * start flow below.
 */
public class SelectShoesActivity extends BLEBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectshoes);
		Intent intent = getIntent();
		// SportType defaults to 3 when the extra is missing. Type 1 opens the outdoor run, 2 the
		// indoor run, and 3 and 4 the two PK run screens.
		mSportType = intent.getIntExtra("SportType", 3);
		modeID = intent.getIntExtra("modeID", 0);
		// Sport type 3 with modeID 1 becomes type 4, so from here on only mSportType decides which
		// PK screen opens; for example, SportType 3 with modeID 1 launches PKRunningActivity2.
		if (mSportType == 3 && modeID == 1) {
			mSportType = 4;
		}

		// Position 0 is the default selection; loadShoesInfo replaces it with the index of the
		// previously saved shoe when that shoe is found.
		mPosition = 0;
		// Views and listeners must exist before the load starts, because the handler messages the
		// load posts use the list and the panels.
		initActivity();

		LoadShoesInfoFormServer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler reads this flag, so list refreshes from image downloads reach the adapter
		// only while the screen is in front.
		activityIsResume = true;
	}

	@Override
	public void onBLEConnected() {
		// Acts only after the user picked a smart pair. The 500 ms delay keeps the paired state on
		// screen before MSG_SHOES_CONNECTED hides the view and calls prepareToStart again.
		if (hasSelectedSmartShoes()) {
			mPairingShoesView.setPairingState(PairingShoesStateView.PAIR_STATE_PAIRED);
			mHandler.sendEmptyMessageDelayed(MSG_SHOES_CONNECTED, 500);
		}
	}

	@Override
	public void onBLEDisconnected() {
		super.onBLEDisconnected();
	}

	@Override
	public void onBLEConnectFailed() {
		super.onBLEConnectFailed();
		// One button finishes the screen; the other calls prepareToStart again, which retries the
		// connect.
		Utils.showReconnectBTDialog(this, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				prepareToStart();
			}

		});
	}

	@Override
	public void onReadBatteryLevel(int batteryLevel) {
		super.onReadBatteryLevel(batteryLevel);
		// A level of 5 or below shows the warning dialog instead of starting, though the dialog's
		// button still lets the run go ahead. Both paths set mHasCheckBattery, so the next
		// prepareToStart skips the battery request.
		if (batteryLevel <= 5) {
			showLowBATTERY(this);
		} else {
			mHasCheckBattery = true;
			prepareToStart();
		}
	}

	/**
	 * Dismisses any warning still on screen so only one shows. The dialog can't be cancelled by
	 * back or an outside touch, so the only way out is its button, which marks the battery as
	 * checked and continues the start flow.
	 */
	public void showLowBATTERY(Context context) {
		if (mLowBatteryDialog != null && mLowBatteryDialog.isShowing()) {
			mLowBatteryDialog.dismiss();
		}

		mLowBatteryDialog = new Dialog(context, R.style.CustomDialog);

		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_low_battery, null);
		mLowBatteryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mLowBatteryDialog.setContentView(view);
		mLowBatteryDialog.setCanceledOnTouchOutside(false);
		Button positiveButton = (Button) view.findViewById(R.id.positive_btn);
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mLowBatteryDialog.dismiss();
				mHasCheckBattery = true;
				prepareToStart();
			}
		});
		mLowBatteryDialog.setCancelable(false);
		mLowBatteryDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so handler refreshes stop reaching the adapter while paused.
		activityIsResume = false;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		mView = null;

		// Pending messages are dropped so a load that finishes after destroy can't show panels or
		// dialogs on a screen that is gone.
		mHandler.removeMessages(UPTATE_SHOESINFOLISTVIEW);
		mHandler.removeMessages(NO_SHOESINFO);
		mHandler.removeMessages(SELSETSHOES_UPDATELISTVIEW);
		mHandler.removeMessages(SELSETSHOES_GET_SERVERDATA_ERROR);
		mHandler.removeMessages(SELSETSHOES_CREATENEWSHORS);
		mHandler.removeMessages(MSG_SHOES_CONNECTED);

		// Stops the row loop in loadShoesInfo if the background thread is still reading.
		runThread = false;
		destroyLoadingDailog();
		super.onDestroy();
	}

	private ListView mShoesInfoListView;
	private LinearLayout selectshoeslist;
	private RelativeLayout addshoeslist;

	private Button mToSelect;
	private Button mToAdd;
	private Button mNoSelect;

	private SelectShoesListAdapter mSelectShoesListAdapter = null;
	private View mView = null;
	private static String TAG = "SelectShoesActivity";
	/**
	 * Index in mShoesInfoArrayList of the highlighted row. The adapter paints this row white, and
	 * the start code reads the shoe at this index.
	 */
	private int mPosition = -2;
	/**
	 * Message codes for mHandler; the background threads send these instead of touching views
	 * themselves.
	 */
	private static final int UPTATE_SHOESINFOLISTVIEW = 1;
	private static final int NO_SHOESINFO = 2;
	private static final int SELSETSHOES_UPDATELISTVIEW = 5;
	private static final int SELSETSHOES_GET_SERVERDATA_ERROR = 6;
	private static final int SELSETSHOES_CREATENEWSHORS = 7;
	private static final int MSG_SHOES_CONNECTED = 8;
	private int mSportType;
	private int modeID = 0;
	/**
	 * Default for the saved-selection key and the shoe id sent when running without shoes.
	 */
	public static final String EMPTY_SHOES_ID = "";
	/**
	 * Extra keys under which the run screens receive the chosen shoe id and whether it is a smart
	 * pair.
	 */
	public static final String IS_SMART_SHOES = "is_smart_shoes";
	public static final String SHOES_ID = "shoes_id";
	/**
	 * Id and smart flag of the highlighted shoe. They are set on row click and after each
	 * loadShoesInfo, from the row at mPosition, or from row 0 when mPosition is 0 or less.
	 */
	String mCurrentShoesId = EMPTY_SHOES_ID;
	private String mEmail = null;
	boolean isCurrentSmartShoes;
	private SharedPreferences mSharedPreferences;
	CloudResponeseData m_MyShoesDatas;
	/**
	 * runThread stops the row loop in loadShoesInfo and the server rewrite in ThreadLoadData;
	 * runThread2 stops the image loops. Both start true.
	 */
	boolean runThread = true;
	boolean runThread2 = true;
	int bitmap_index = 0;
	private Context mContext;
	boolean isOnCreate = false;
	/**
	 * Start index, count and upper bound of the image window that ThreadLoadData2 loads; -1 means
	 * unset and makes ThreadLoadData2 do nothing. The load threads also set mNum to the number of
	 * rows whose images they fetch.
	 */
	int mPostion = -1;
	int mNum = -1;
	int mMaxNum = -1;
	private Dialog mLowBatteryDialog;

	/**
	 * Rows shown by the list, rebuilt as a new list on each load.
	 */
	private ArrayList<ShoesInfo> mShoesInfoArrayList;
	/**
	 * Thumbnails indexed by list position; a null entry makes the adapter show a placeholder.
	 * imageArrayTemp holds the same bitmaps so a later loadShoesInfo call can copy them into a
	 * fresh imageArray.
	 */
	public Bitmap[] imageArray;
	public Bitmap[] imageArrayTemp;
	/**
	 * Local-only load started from onCreate. It reads the shoe rows from the provider, asks the
	 * handler to show the list, then walks every row that has a serial number to fill its
	 * thumbnail. Each image comes from a PNG in the cache folder named by serial number. On a
	 * cache miss it is downloaded from the row's URL, decoded and written back to the cache, so
	 * the next visit reads it locally.
	 */
	Runnable NewThreadLoadData = new Runnable() {

		@Override
		public void run() {
			mSharedPreferences = getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);

			int datNum = loadShoesInfo(mContext);

			if (datNum > 0) {
				// The list is shown before any image loads; rows keep placeholders until a
				// SELSETSHOES_UPDATELISTVIEW message repaints them.
				mHandler.sendEmptyMessageDelayed(UPTATE_SHOESINFOLISTVIEW, 0);
				mNum = datNum;
				for (int i = 0; i < mNum; i++) {
					if (!runThread2)
						break;
					if (mShoesInfoArrayList.get(i).get_serialNumber() != null
							&& !mShoesInfoArrayList.get(i).get_serialNumber().equals("")) {
						try {
							imageArray[i] = BitmapFactory.decodeFile(getCacheDir() + "/myshoes/"
									+ mShoesInfoArrayList.get(i).get_serialNumber().toString() + ".png");
							if (imageArray[i] == null) {
								String filePath = mShoesInfoArrayList.get(i).get_url();
								String serialNumber = mShoesInfoArrayList.get(i).get_serialNumber();
								byte[] data = getImage(filePath);
								if (data != null) {
									Bitmap bb = BitmapFactory.decodeByteArray(data, 0, data.length);
									imageArray[i] = bb;
									imageArrayTemp[i] = bb;
									if (bb != null && serialNumber != null) {
										BitmapUtils.saveMyBitmapPNG(getCacheDir() + "/myshoes/"
												+ serialNumber + ".png", bb, getCacheDir() + "/myshoes");

									}
								}
							}

							if (imageArray[i] != null) {
								// One refresh is posted per image found, so rows fill in one at a
								// time.
								mHandler.sendEmptyMessageDelayed(SELSETSHOES_UPDATELISTVIEW, 0);
							}
						} catch (Exception e) {
							// A failed read, download or decode only skips this row; the loop goes
							// on with the next one.
							Log.e(TAG, "e+" + e.toString());
							e.printStackTrace();
						}
					}
				}
			} else {
				// No rows passed the filter, so loadshoesInfo1 reads the table again. It returns
				// false only for an empty table, which leads to the add-shoes panel; otherwise it
				// posts the list or NO_SHOESINFO itself.
				if (loadshoesInfo1(mContext))
					Log.e(TAG, "loadshoesInfo1 is true");
				else {
					mHandler.sendEmptyMessageDelayed(SELSETSHOES_CREATENEWSHORS, 0);
				}
			}
		}
	};
	/**
	 * Server sync variant. It compares the shoe-table version stored locally with the version the
	 * server reports and, when the local one is older, replaces the local rows with the user's
	 * shoes from the cloud before loading. Only the first four rows get thumbnails here, each
	 * downloaded directly without the file cache. Each failure branch falls back to whatever
	 * loadshoesInfo1 finds locally.
	 */
	Runnable ThreadLoadData = new Runnable() {

		@Override
		public void run() {
			// The stored version is text. With no version row, loadDBShoesInfoVersion gives "-1",
			// so any positive server version triggers a full sync.
			int mDBVersion = Integer.valueOf(loadDBShoesInfoVersion(mContext));
			// Utils.ShoeVersion is the fallback when the getUsers response can't be parsed; the
			// empty catch below keeps it.
			int mServerVerion = Utils.ShoeVersion;
			Log.e(TAG, "mDBVersion version = " + mDBVersion);
			Log.e(TAG, "server version = " + mServerVerion);

			mSharedPreferences = getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
			mEmail = mSharedPreferences.getString("email", "");
			CloudApi cloudApi = new CloudApi(SelectShoesActivity.this);

			CloudResponeseData responseData = cloudApi.getUsers();
			if (responseData.getStatusCode() == 200) {
				try {
					Gson gson = new Gson();
					getUsersResponseData uData = gson.fromJson(responseData.getData().toString(),
							getUsersResponseData.class);
					mServerVerion = uData.getShoeVersion();
					Log.e(TAG, "server version = " + uData.getShoeVersion());
				} catch (Exception e) {
				}

				// A server version of 0 or less skips the sync and only tries the local table.
				if (mServerVerion > 0) {
					// Example: local 3 and server 5 resyncs; local 5 and server 5 takes the else
					// branch and just reloads the local rows.
					if (mDBVersion < mServerVerion) {
						Log.e(TAG, "mServerVerion >0 && mServerVerion = " + mServerVerion);

						m_MyShoesDatas = new CloudApi(SelectShoesActivity.this).getAllUserShoes();
						if (m_MyShoesDatas.getStatusCode() == 200) {
							try {
								Gson g = new Gson();
								Type lt = new TypeToken<List<UserShoesDataItem>>() {
								}.getType();
								List<UserShoesDataItem> getUserAllShoes;
								getUserAllShoes = g.fromJson(m_MyShoesDatas.getData().toString(), lt);
								// runThread is checked so a screen destroyed during the download
								// doesn't rewrite the table.
								if (getUserAllShoes != null && getUserAllShoes.size() > 0 && runThread) {
									for (int i = 0; i < getUserAllShoes.size(); i++) {
										Log.e(TAG, "================================================");
										Log.e(TAG, "Shoe id = " + getUserAllShoes.get(i).get_id());
										Log.e(TAG, "Shoe SerialNumber = " + getUserAllShoes.get(i).getSerialNumber());
									}

									// Order matters: old rows are deleted first, then the server
									// list is inserted, then the version is stored, so the version
									// moves forward only after its rows are in place.
									deleteLastMyShoesDB();
									insertUserShoesToDataBase(getUserAllShoes);
									updateVersionToDataBase(mServerVerion);
									int datNum = loadShoesInfo(mContext);
									if (datNum > 0) {
										mHandler.sendEmptyMessageDelayed(UPTATE_SHOESINFOLISTVIEW, 0);
										try {
											// At most four thumbnails are fetched here; for
											// example, 7 rows give mNum 4 and 3 rows give 3.
											if (datNum > 4) {
												mNum = 4;
											} else {
												mNum = datNum;
											}

											for (int i = 0; i < mNum; i++) {
												if (!runThread2)
													break;
												if (imageArray[i] == null) {
													String filePath = mShoesInfoArrayList.get(i).get_url();
													byte[] data = getImage(filePath);
													if (data != null) {
														Bitmap bb = BitmapFactory.decodeByteArray(data, 0, data.length);

														imageArray[i] = bb;
														imageArrayTemp[i] = bb;
														mHandler.sendEmptyMessageDelayed(SELSETSHOES_UPDATELISTVIEW,
																300);

													}
												} else {
													Log.e(TAG, "Can't get image");
												}
											}

										} catch (Exception e) {
											Log.e(TAG, "e+" + e.toString());
											e.printStackTrace();
										}

									} else {
										if (loadshoesInfo1(mContext))
											Log.e(TAG, "loadshoesInfo1 is true");
										else {
											mHandler.sendEmptyMessageDelayed(SELSETSHOES_CREATENEWSHORS, 0);
										}
									}
								} else if (getUserAllShoes != null && getUserAllShoes.size() == 0) {
									if (loadshoesInfo1(mContext))
										Log.e(TAG, "loadshoesInfo1 is true");
									else {
										mHandler.sendEmptyMessageDelayed(SELSETSHOES_CREATENEWSHORS, 0);
									}

								}
							} catch (Exception e) {
								if (e != null)
									Log.e(TAG, "mServerVerion >0 Exception =" + e.toString());
							}
						} else {
							// getAllUserShoes failed, so the local rows are used if there are any,
							// else the server error panel is shown.
							if (loadshoesInfo1(mContext))
								Log.e(TAG, "loadshoesInfo1 is true");
							else {
								mHandler.sendEmptyMessageDelayed(SELSETSHOES_GET_SERVERDATA_ERROR, 0);

							}
						}
					} else {
						Log.e(TAG, "mDBVersion==mServerVerion mServerVerion = " + mServerVerion);
						int datNum = loadShoesInfo(mContext);
						if (datNum > 0) {
							mHandler.sendEmptyMessageDelayed(UPTATE_SHOESINFOLISTVIEW, 0);

							try {
								if (datNum > 4) {
									mNum = 4;
								} else {
									mNum = datNum;
								}
								for (int i = 0; i < mNum; i++) {
									if (!runThread2)
										break;
									if (imageArray[i] == null) {
										String filePath = mShoesInfoArrayList.get(i).get_url();
										byte[] data = getImage(filePath);
										if (data != null) {
											Bitmap bb = BitmapFactory.decodeByteArray(data, 0, data.length);

											imageArray[i] = bb;
											imageArrayTemp[i] = bb;
											mHandler.sendEmptyMessageDelayed(SELSETSHOES_UPDATELISTVIEW, 300);

										}
									} else {
										Log.e(TAG, "Can't get image");
									}
								}

							} catch (Exception e) {
								Log.e(TAG, "e+" + e.toString());
								e.printStackTrace();
							}

						} else {
							if (loadshoesInfo1(mContext))
								Log.e(TAG, "loadshoesInfo1 is true");
							else {
								mHandler.sendEmptyMessageDelayed(SELSETSHOES_CREATENEWSHORS, 0);

							}
						}
					}
				} else {
					if (loadshoesInfo1(mContext))
						Log.e(TAG, "loadshoesInfo1 is true");
					else {
						mHandler.sendEmptyMessageDelayed(SELSETSHOES_CREATENEWSHORS, 0);
					}
				}
			} else {
				// getUsers failed, so only the local table is read; loadshoesInfo1 posts the list
				// itself when rows exist.
				Log.e(TAG, "server version 2222= ");
				if (!loadshoesInfo1(mContext)) {
					mHandler.sendEmptyMessageDelayed(SELSETSHOES_GET_SERVERDATA_ERROR, 0);
				}
			}
		}
	};
	/**
	 * Loads the image window set in mPostion, mNum and mMaxNum. It runs only when all three hold
	 * usable values and logs any error instead of throwing.
	 */
	Runnable ThreadLoadData2 = new Runnable() {

		@Override
		public void run() {
			try {
				if (mPostion >= 0 && mNum > 0 && mMaxNum > 0) {
					loadImagesToDisplay(mPostion, mNum, mMaxNum);
				}
			} catch (Exception e) {
				Log.e(TAG, "e+" + e.toString());
				e.printStackTrace();
			}
		}
	};

	/**
	 * ValueAnimator动作更新监听器，每完成一次动作更新将会设置一次文本显示
	 */
	ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			if (SelectShoesActivity.this == null || SelectShoesActivity.this.isFinishing()) {
				return;
			}

			// The value runs linearly from 3 down to 0. The text changes only when the fractional
			// part is above 0.5: 2.7 rounds to 3 and shows "3", while 2.3 rounds to 2 and leaves
			// the text alone. So "3", "2" and "1" are each set during the first half of their
			// second, and values that round to 0 never replace the text.
			float value = (float) (animation.getAnimatedValue());
			final int secondValue = Math.round(value);
			if (secondValue > 0) {
				if ((value % 1) > 0.5f)
					mReadyGoTextView.setText(String.valueOf(secondValue));
			}

		}
	};

	/**
	 * ValueAnimator动作绑定的监听器，如果动作执行完毕则进入开始动作
	 */
	AnimatorListenerAdapter mAnimatorListenerAdapter = new AnimatorListenerAdapter() {

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			if (SelectShoesActivity.this == null || SelectShoesActivity.this.isFinishing()) {
				return;
			}

			// Hides the countdown and launches the run. hasSelectedShoes, set by the button that
			// began the countdown, chooses between running with and without shoes.
			mReadyGoTextView.setVisibility(View.GONE);
			mReadyGoView.setVisibility(View.GONE);

			if (hasSelectedShoes)
				startRunWithSelectedShoes();
			else
				startRunWithNoShoes();

		}
	};

	/**
	 * 连接中火跑鞋状态图标
	 */
	PairingShoesStateView mPairingShoesView;

	/**
	 * Created on first show and reused; destroyLoadingDailog drops it in onDestroy.
	 */
	private AntaLoadDailog mLoadingDialog = null;
	private Thread mDeleteShoeThread = null;

	private boolean activityIsResume = false;

	/**
	 * Handles the messages from the loading threads and the connect callback, and makes every view
	 * change they cause. Each loading message dismisses the waiting dialog first;
	 * MSG_SHOES_CONNECTED instead continues the start flow.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case UPTATE_SHOESINFOLISTVIEW:
				dismissLoadingDailog();
				showSelectShoesInfoView();
				// Scrolls so the row above the selected one is at the top, keeping the saved
				// choice in view; mPosition 3 puts row 2 first. Positions 0 and 1 are already near
				// the top and are left alone.
				if (mPosition >= 2 && mShoesInfoListView != null) {
					mShoesInfoListView.setSelection(mPosition - 1);
					Log.d("shoesdebug", "SelectShoesActivity->" + mPosition);
				}
				break;
			case NO_SHOESINFO:
				dismissLoadingDailog();
				showAddShoesInfoView();
				break;
			case SELSETSHOES_UPDATELISTVIEW:
				dismissLoadingDailog();
				// Skipped while paused. The bitmaps stay in imageArray, so getView uses them
				// whenever the list is next drawn.
				if (activityIsResume)
					mSelectShoesListAdapter.notifyDataSetChanged();

				break;
			// A server error, no shoes found and an empty account all end on the add-shoes panel.
			case SELSETSHOES_GET_SERVERDATA_ERROR:
				dismissLoadingDailog();
				showAddShoesInfoView();
				break;
			case SELSETSHOES_CREATENEWSHORS:
				dismissLoadingDailog();
				showAddShoesInfoView();
				break;
			case MSG_SHOES_CONNECTED:
				// Checked again at delivery, 500 ms after the connect callback, so the flow
				// continues only while a smart pair is still the selection.
				if (hasSelectedSmartShoes()) {
					mPairingShoesView.hideSelf();
					prepareToStart();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Binds the views and wires the three buttons and the row click. The list is looked up by the
	 * platform list id, so the layout must give the ListView that id.
	 */
	private void initActivity() {
		mContext = this;

		mShoesInfoListView = (ListView) findViewById(android.R.id.list);
		selectshoeslist = (LinearLayout) findViewById(R.id.selectshoeslist);
		addshoeslist = (RelativeLayout) findViewById(R.id.addshoeslist);
		mToSelect = (Button) findViewById(R.id.toselect);
		mToAdd = (Button) findViewById(R.id.toadd);
		mNoSelect = (Button) findViewById(R.id.noselect);
		// PK runs (types 3 and 4) must use shoes, so the run-without-shoes button is hidden for
		// them.
		if (mSportType == 3 || mSportType == 4) {
			mNoSelect.setVisibility(View.GONE);
		} else
			mNoSelect.setVisibility(View.VISIBLE);

		mNoSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Running without shoes skips Bluetooth entirely and goes to the countdown or
				// straight to the run.
				hasSelectedShoes = false;
				if (isNeedAnimation()) {
					startAnimation();
				} else {
					startRunWithNoShoes();
				}
			}
		});

		mToSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hasSelectedShoes = true;
				SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
						"com.melrolia.smartsport_preferences", Context.MODE_PRIVATE);
				// Saves the choice before starting so the next visit preselects it, and clears the
				// battery flag so each start with a smart pair reads the level again.
				mSharedPreferences.edit().putString("selectshoesID", mShoesInfoArrayList.get(mPosition).get_ID())
						.commit();
				mHasCheckBattery = false;
				if (isCurrentSmartShoes) {

					// prepareToStart uses the Bluetooth service, so this click proceeds only once
					// the service is available.
					if (mBluetoothLeService != null) {
						prepareToStart();
					}
				} else {
					if (isNeedAnimation()) {
						startAnimation();
					} else {
						startRunWithSelectedShoes();
					}
				}
			}
		});

		mToAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SelectShoesActivity.this, AddNewShoesActivity.class);
				startActivity(intent);
				finish();
			}
		});
		mShoesInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("shoesdebug", "SelectShoesActivity->setOnItemClickListener->position:" + position);
				Log.d("shoesdebug",
						"SelectShoesActivity->setOnItemClickListener->isSmart:"
								+ mShoesInfoArrayList.get(position).get_isSmart());
				// A row click only moves the highlight and the current shoe; nothing starts until
				// a start button is pressed. notifyDataSetChanged repaints the list so the white
				// background follows mPosition.
				isCurrentSmartShoes = mShoesInfoArrayList.get(position).get_isSmart() != 0;
				mCurrentShoesId = mShoesInfoArrayList.get(position).get_ID();
				mPosition = position;
				mSelectShoesListAdapter.notifyDataSetChanged();
			}
		});

		// Countdown views used by the animator set, and the pairing state view used during
		// connect.
		mReadyGoView = findViewById(R.id.ready_go_layout);
		mReadyGoTextView = (TextView) findViewById(R.id.ready_go_text);
		mPairingShoesView = (PairingShoesStateView) findViewById(R.id.pairing_shoes_view);
	}

	/**
	 * Shows one row per ShoesInfo in mData and reads thumbnails from the activity's imageArray at
	 * the same position, so imageArray must be at least as long as the list.
	 */
	class SelectShoesListAdapter extends BaseAdapter {
		/**
		 * Replaces the backing list; the old list is emptied first.
		 */
		public void ResetAdapter(ArrayList<ShoesInfo> shoesInfos) {
			mData.clear();
			mData = null;
			mData = shoesInfos;
		}

		ArrayList<ShoesInfo> mData;

		public SelectShoesListAdapter(ArrayList<ShoesInfo> shoesInfos) {
			super();
			mData = shoesInfos;

		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows aren't looked up through the adapter: getItem gives null and the id is just the
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is passed in. A recycled row has its texts,
			// picture, badge and background all reset below, so nothing stale carries over.
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.activity_selectshoes_listlayout, null);
			}
			ImageView _shoesimage = (ImageView) convertView.findViewById(R.id.shoesimage);
			ImageView _isintelligent = (ImageView) convertView.findViewById(R.id.isintelligent);

			TextView _shoesname = (TextView) convertView.findViewById(R.id.shoesname);

			TextView _shoesinfo = (TextView) convertView.findViewById(R.id.shoesinfo);
			ShoesInfo _mData = mData.get(position);
			// The upper text is the brand and the lower one is the shoe name.
			_shoesname.setText(_mData.get_brand().toString());
			_shoesinfo.setText(_mData.get_shoesName().toString());
			BitmapDrawable bd;
			if (imageArray[position] != null) {
				bd = new BitmapDrawable(imageArray[position]);
				_shoesimage.setBackgroundDrawable(bd);
			} else {
				// With no bitmap yet, rows that have a serial number, which can still get an
				// image, show the loading picture, and rows without one show the fixed fallback
				// picture.
				if (_mData.get_serialNumber() != null && !_mData.get_serialNumber().equals("")) {
					_shoesimage.setBackgroundResource(R.drawable.image_anta_shose_load);
				} else {
					_shoesimage.setBackgroundResource(R.drawable.image_b_anta_shose_b);
				}
			}
			if (_mData.get_isSmart() == 0) {
				_isintelligent.setVisibility(View.INVISIBLE);
			} else {
				_isintelligent.setVisibility(View.VISIBLE);
			}

			// Highlight: the row at mPosition is white, and the others are fully transparent (ARGB
			// 00000000).
			if (mPosition == position)
				convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
			else
				convertView.setBackgroundColor(Color.parseColor("#00000000"));

			return convertView;
		}

	}

	/**
	 * Switches to the list panel and binds the freshly loaded mShoesInfoArrayList, reusing the
	 * adapter object after the first load.
	 */
	private void showSelectShoesInfoView() {
		selectshoeslist.setVisibility(View.VISIBLE);
		addshoeslist.setVisibility(View.INVISIBLE);

		if (mSelectShoesListAdapter == null) {
			mSelectShoesListAdapter = new SelectShoesListAdapter(mShoesInfoArrayList);
		} else {
			mSelectShoesListAdapter.ResetAdapter(mShoesInfoArrayList);
		}
		if (mSelectShoesListAdapter != null) {
			mShoesInfoListView.setAdapter(mSelectShoesListAdapter);
		}
	}

	/**
	 * Shown whenever no list can be displayed; the add button on this panel opens
	 * AddNewShoesActivity.
	 */
	private void showAddShoesInfoView() {
		selectshoeslist.setVisibility(View.INVISIBLE);
		addshoeslist.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts the local load thread and shows the waiting dialog, which the handler dismisses when
	 * the thread reports its first outcome. Setting isOnCreate to true makes loadShoesInfo
	 * allocate empty image arrays instead of copying old ones.
	 */
	public void LoadShoesInfoFormServer() {
		isOnCreate = true;
		new Thread(NewThreadLoadData).start();
		showLoadingDailog(getResources().getString(R.string.waitserver_toget));
		runThread = true;
	}

	/**
	 * Fallback reader. It builds the list from all rows of the shoes table in descending id order,
	 * with the same PK filter, and posts the list or the no-shoes message itself. It returns false
	 * only when the query gives an empty table; a null cursor also returns true without posting.
	 * Unlike loadShoesInfo, it leaves mPosition and the current shoe unchanged.
	 */
	public boolean loadshoesInfo1(Context context) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				"com.melrolia.smartsport_preferences", Context.MODE_PRIVATE);
		String selectShoesID = mSharedPreferences.getString("selectshoesID",
				SelectShoesActivity.EMPTY_SHOES_ID);
		Cursor cursor = context.getContentResolver().query(SportsProviderContract.URI_MYSHOES, null, null, null,
				SportsProviderContract.MyShoesTable.COLUMN_ID + " DESC ");
		if (cursor != null) {
			if (cursor.getCount() <= 0) {
				cursor.close();
				return false;
			}

			// The image arrays are sized by row count, which is at least the filtered list size,
			// so getView can index them.
			mShoesInfoArrayList = new ArrayList<ShoesInfo>();
			imageArray = new Bitmap[cursor.getCount()];
			imageArrayTemp = new Bitmap[cursor.getCount()];
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				ShoesInfo _shoesInfo = new ShoesInfo(
						cursor.getLong(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_IS_SMART)),
						cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID)),
						cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_NAME)),
						cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_SERIAL_NUMBER)),
						cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_BRAND)),
						cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_THUMB_URL)),
						cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_COLOR)),
						cursor.getInt(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_LIMIT)),
						cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_SERIES)));
				_shoesInfo.set_btMacAddress(cursor
						.getString(cursor
								.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_BIND_MAC)));
				_shoesInfo.set_sensor(cursor.getString(cursor
						.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_SENSOR)));
				_shoesInfo.set_size(
							cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_SIZE)));
				_shoesInfo.set_purchaseDate(cursor.getString(cursor
						.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_PURCHASE_DATE)));
				_shoesInfo.set_feet(
						cursor.getInt(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_FEET)));

				// PK runs list only smart shoes
				if (mSportType == 3 || mSportType == 4) {
					if (_shoesInfo.get_isSmart() == 1) {
						mShoesInfoArrayList.add(_shoesInfo);
					}
				} else
					mShoesInfoArrayList.add(_shoesInfo);
			}

			if (mShoesInfoArrayList != null && mShoesInfoArrayList.size() > 0)
				mHandler.sendEmptyMessageDelayed(UPTATE_SHOESINFOLISTVIEW, 0);
			else
				mHandler.sendEmptyMessageDelayed(NO_SHOESINFO, 0);
		}

		if (cursor != null)
			cursor.close();
		return true;
	}

	/** 从sqlite数据库中读取出当前数据库版本号 */
	public String loadDBShoesInfoVersion(Context context) {
		// Returned as text, with "-1" when there is no version row or no cursor; callers parse it
		// with Integer.valueOf.
		String version = "-1";
		Cursor cursor = context.getContentResolver().query(SportsProviderContract.URI_VERSION, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			version = cursor.getString(cursor.getColumnIndex(SportsProviderContract.VersionTable.COLUMN_VERSION));
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return version;
	}

	/**
	 * Raises the stored version by one; for example, "4" becomes 5. With no version row, the value
	 * written stays -1. The update has no selection, so it applies to every row of the version
	 * table.
	 */
	private void updateDBVersion() {
		int version = -1;
		Cursor cursor = mContext.getContentResolver().query(SportsProviderContract.URI_VERSION, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			version = Integer
					.valueOf(cursor.getString(cursor.getColumnIndex(SportsProviderContract.VersionTable.COLUMN_VERSION)));
			Log.e(TAG, "version=" + version);
			version++;
		}
		if (cursor != null)
			cursor.close();
		ContentValues values = new ContentValues();
		values.put(SportsProviderContract.VersionTable.COLUMN_VERSION, version);
		getContentResolver().update(SportsProviderContract.URI_VERSION, values, null, null);

	}

	/**
	 * Stores the version as text, the form loadDBShoesInfoVersion reads back; the unfiltered
	 * update writes it to every row of the version table.
	 */
	public void updateVersionToDataBase(int version) {
		ContentValues values = new ContentValues();
		values.put(SportsProviderContract.VersionTable.COLUMN_VERSION, Integer.toString(version));
		getContentResolver().update(SportsProviderContract.URI_VERSION, values, null, null);
	}

	/**
	 * Deletes every shoe row except those whose shoes id is one of six fixed ids, so those rows
	 * survive a server resync.
	 */
	private void deleteLastMyShoesDB() {
		String selection = SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID + " not in('" + "ccccc1" + "','"
				+ "ccccc2" + "','" + "ccccc3" + "','" + "ccccc4" + "','" + "ccccc5" + "','" + "ccccc6" + "')";
		getContentResolver().delete(SportsProviderContract.URI_MYSHOES, selection, null);
	}

	/**
	 * Inserts one row per server item whose isEnable is true and drops disabled items. The
	 * thumbnail URL is built from the cloud host and port stored in shared preferences, plus a
	 * fixed download path and the serial number with a .jpg ending. The size goes through
	 * Utils.formatServerShoesSize first.
	 */
	public void insertUserShoesToDataBase(List<UserShoesDataItem> l) {
		for (UserShoesDataItem u1 : l) {
			if (u1.isEnable() == true) {
				ContentValues values = new ContentValues();
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID, u1.get_id());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SERIAL_NUMBER, u1.getSerialNumber());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_BRAND, u1.getBrand());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_NAME, u1.getName());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_IS_SMART, u1.isIsSmart());
				String url = "http://"
						+ Utils.getSharedPreferenceStringValue(this, "cloud_ip_address", "") + ":"
						+ Utils.getSharedPreferenceStringValue(this, "cloud_port", "") + "/files/download/anta/";
				values.put(SportsProviderContract.MyShoesTable.COLUMN_THUMB_URL, url + u1.getSerialNumber() + ".jpg");
				values.put(SportsProviderContract.MyShoesTable.COLUMN_MAPPINGDATE, u1.getMappingDate());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_COLOR, u1.getColor());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SIZE, Utils.formatServerShoesSize(u1.getSize()));
				values.put(SportsProviderContract.MyShoesTable.COLUMN_PURCHASE_DATE, u1.getPurchaseDate());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_BIND_MAC, u1.getBTMac());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SENSOR, u1.getSensor());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_FEET, u1.getFeet());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_LIMIT, u1.getLimit());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SERIES, u1.getSeries());
				getContentResolver().insert(SportsProviderContract.URI_MYSHOES, values);
			}
		}
	}

	/**
	 * Main reader. It rebuilds mShoesInfoArrayList from the shoes table in descending id order,
	 * keeping only smart pairs for PK runs, and returns how many entries the list holds. While
	 * reading, it moves mPosition to the list index of the shoe id saved under selectshoesID, then
	 * sets mCurrentShoesId and isCurrentSmartShoes from that row. It runs on a loading thread and
	 * posts nothing; the caller sends the view messages.
	 */
	public int loadShoesInfo(Context context) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				"com.melrolia.smartsport_preferences", Context.MODE_PRIVATE);
		String selectShoesID = mSharedPreferences.getString("selectshoesID",
				SelectShoesActivity.EMPTY_SHOES_ID);
		Cursor cursor = context.getContentResolver().query(SportsProviderContract.URI_MYSHOES, null, null, null,
				SportsProviderContract.MyShoesTable.COLUMN_ID + " DESC ");

		mShoesInfoArrayList = new ArrayList<ShoesInfo>();
		if (cursor != null && cursor.getCount() > 0) {
			Log.v(TAG, "cursor.getCount() = " + cursor.getCount());
			// On a reload, bitmaps already fetched are kept by index: imageArrayTemp is copied
			// into a new imageArray of the new row count, then copied back into a new
			// imageArrayTemp. On the first load both arrays start empty.
			if (!isOnCreate) {
				imageArray = new Bitmap[cursor.getCount()];

				for (int i = 0; i < cursor.getCount(); i++) {
					imageArray[i] = imageArrayTemp[i];
				}
				imageArrayTemp = new Bitmap[cursor.getCount()];
				for (int i = 0; i < cursor.getCount(); i++) {
					imageArrayTemp[i] = imageArray[i];
				}
			} else {
				imageArray = new Bitmap[cursor.getCount()];
				imageArrayTemp = new Bitmap[cursor.getCount()];
			}
			for (int i = 0; i < cursor.getCount(); i++) {
				// A destroyed screen stops the loop early; the count returned is then only the
				// rows read so far.
				if (!runThread)
					break;
				cursor.moveToPosition(i);
				ShoesInfo _shoesInfo = new ShoesInfo(
						cursor.getLong(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_IS_SMART)),
						cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID)),
						cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_NAME)),
						cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_SERIAL_NUMBER)),
						cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_BRAND)),
						cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_THUMB_URL)),
						cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_COLOR)),
						cursor.getInt(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_LIMIT)),
						cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_SERIES)));
				_shoesInfo
						.set_btMacAddress(cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_BIND_MAC)));
				_shoesInfo
						.set_size(cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_SIZE)));
				_shoesInfo.set_purchaseDate(cursor
						.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_PURCHASE_DATE)));
				_shoesInfo.set_feet(cursor.getInt(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_FEET)));
				_shoesInfo.set_sensor(
						cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_SENSOR)));


				// PK runs list only smart shoes; remember the position of the previously selected pair
				if (mSportType == 3 || mSportType == 4) {
					if (_shoesInfo.get_isSmart() == 1) {
						mShoesInfoArrayList.add(_shoesInfo);

						// The index is taken after the add, so it matches the filtered list. If
						// the saved id is the second smart pair, mPosition is 1 even when other
						// rows came before it.
						if (selectShoesID.equals(_shoesInfo.get_ID())) {
							mPosition = mShoesInfoArrayList.size() - 1;

						}
					}
				} else {
					mShoesInfoArrayList.add(_shoesInfo);
					if (selectShoesID.equals(_shoesInfo.get_ID())) {
						mPosition = mShoesInfoArrayList.size() - 1;
					}
				}
			}

		}

		if (cursor != null)
			cursor.close();

		int shoesInfoNum = 0;
		if (mShoesInfoArrayList != null && mShoesInfoArrayList.size() >= 0) {
			shoesInfoNum = mShoesInfoArrayList.size();
			// An mPosition above 0 uses the matched row; 0 or below falls back to row 0, which is
			// the same row when mPosition is 0.
			if (mShoesInfoArrayList.size() > 0 && mPosition > 0) {
				mCurrentShoesId = mShoesInfoArrayList.get(mPosition).get_ID();
				isCurrentSmartShoes = (mShoesInfoArrayList.get(mPosition).get_isSmart() == 1);
			} else if (mShoesInfoArrayList.size() > 0 && mPosition <= 0) {
				mCurrentShoesId = mShoesInfoArrayList.get(0).get_ID();
				isCurrentSmartShoes = (mShoesInfoArrayList.get(0).get_isSmart() == 1);
			}

		}
		Log.e(TAG, "shoesInfoNum = " + shoesInfoNum);
		return shoesInfoNum;
	}

	/**
	 * Downloads the whole body with a 5-second connect timeout, and any response other than 200
	 * gives null. The stream is closed and the connection dropped in finally even when reading
	 * throws. URL and connection errors pass to the caller, which catches them per row.
	 */
	public byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		byte[] bs = null;
		InputStream inStream = null;
		try {
			if (conn.getResponseCode() == 200) {
				inStream = conn.getInputStream();
				bs = readStream(inStream);
			}
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
				}
			}
			conn.disconnect();
		}
		return bs;

	}

	/**
	 * Returns the open body stream on a 200 response and null otherwise; the caller owns the
	 * stream and must close it.
	 */
	public InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until read gives -1, then closes both
	 * streams, including the input the caller passed in.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * Creates the dialog on first use and reuses it for later messages.
	 */
	private void showLoadingDailog(String msg) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new AntaLoadDailog(SelectShoesActivity.this);
		}
		mLoadingDialog.show(msg);
	}

	private void dismissLoadingDailog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Used from onDestroy; once the reference is dropped, a later show would create a new dialog.
	 */
	private void destroyLoadingDailog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * Loads thumbnails for list indexes from mPostion up to, but not including, the smallest of
	 * mPostion + mNum, mMaxNum and the list size. Example: start 2, count 4, bound 5 and a list of
	 * 7 give indexes 2, 3 and 4. Each image comes from the cache file, or from a download that is
	 * saved back to the cache, as in NewThreadLoadData.
	 */
	private void loadImagesToDisplay(int mPostion, int mNum, int mMaxNum) throws Exception {

		int max = mPostion + mNum;
		if (max > mMaxNum) {
			max = mMaxNum;
		}
		if (max > mShoesInfoArrayList.size()) {
			max = mShoesInfoArrayList.size();
		}
		for (int i = mPostion; i < max; i++) {
			if (!runThread2)
				break;
			if (mShoesInfoArrayList.get(i).get_serialNumber() != null
					&& !mShoesInfoArrayList.get(i).get_serialNumber().equals("")) {
				try {
					imageArray[i] = BitmapFactory.decodeFile(getCacheDir() + "/myshoes/"
							+ mShoesInfoArrayList.get(i).get_serialNumber().toString() + ".png");
					if (imageArray[i] == null) {
						String filePath = mShoesInfoArrayList.get(i).get_url();
						String serialNumber = mShoesInfoArrayList.get(i).get_serialNumber();
						byte[] data = getImage(filePath);
						if (data != null) {
							Bitmap bb = BitmapFactory.decodeByteArray(data, 0, data.length);
							imageArray[i] = bb;
							imageArrayTemp[i] = bb;
							if (bb != null && serialNumber != null)
								BitmapUtils.saveMyBitmapPNG(getCacheDir() + "/myshoes/" + serialNumber
										+ ".png", bb, getCacheDir() + "/myshoes");
						}
					}

					if (imageArray[i] != null) {
						Log.e(TAG, "get image");
						mHandler.sendEmptyMessageDelayed(SELSETSHOES_UPDATELISTVIEW, 0);
					}
				} catch (Exception e) {
					Log.e(TAG, "e+" + e.toString());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the countdown once and then reuses it. A 3-second linear ValueAnimator from 3 to 0
	 * drives the digit and the end callback. Three 1-second animators on the text, each repeated
	 * twice for three runs in all, shrink it from full size to 0.32 and fade it in from 0.2 alpha,
	 * giving one pulse per digit. play().with() starts all four together.
	 */
	public void initAnimatorSet() {
		if (mAnimSet == null) {
			Log.d("animdebug", "initAnimatorSet");
			ValueAnimator mValueAnimator = new ValueAnimator();
			mValueAnimator.setFloatValues(3f, 0f);
			mValueAnimator.setDuration(3 * 1000);
			mValueAnimator.setRepeatCount(0);
			mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
			mValueAnimator.addUpdateListener(mAnimatorUpdateListener);
			mValueAnimator.addListener(mAnimatorListenerAdapter);
			mValueAnimator.setInterpolator(new LinearInterpolator());

			ObjectAnimator mScaleAnimatorX = ObjectAnimator.ofFloat(mReadyGoTextView, "scaleX", 1f, 0.32f);
			mScaleAnimatorX.setDuration(1 * 1000);
			mScaleAnimatorX.setRepeatCount(2);
			mScaleAnimatorX.setRepeatMode(ObjectAnimator.RESTART);

			ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(mReadyGoTextView, "scaleY", 1f, 0.32f);
			scaleAnimatorY.setDuration(1 * 1000);
			scaleAnimatorY.setRepeatCount(2);
			scaleAnimatorY.setRepeatMode(ObjectAnimator.RESTART);

			ObjectAnimator mAlphaAnimator = ObjectAnimator.ofFloat(mReadyGoTextView, "alpha", 0.2f, 1f);
			mAlphaAnimator.setDuration(1 * 1000);
			mAlphaAnimator.setRepeatCount(2);
			mAlphaAnimator.setRepeatMode(ObjectAnimator.RESTART);

			mAnimSet = new AnimatorSet();
			mAnimSet.play(mValueAnimator).with(mScaleAnimatorX).with(scaleAnimatorY).with(mAlphaAnimator);
		}
	}

	AnimatorSet mAnimSet;
	View mReadyGoView;
	TextView mReadyGoTextView;

	/**
	 * Shows the countdown views and starts the set; a click while it is already running neither
	 * restarts it nor launches a second run.
	 */
	public void startAnimation() {
		initAnimatorSet();
		if (mAnimSet != null && !mAnimSet.isRunning()) {
			mReadyGoView.setVisibility(View.VISIBLE);
			mReadyGoTextView.setVisibility(View.VISIBLE);
			mAnimSet.start();
		}
	}

	/**
	 * Saves the selection, then opens the run screen for mSportType with the shoe id and smart
	 * flag as extras. For a smart pair, the run is not started while the service reports no
	 * connection. Types 3 and 4 also pass mSportType. finish() removes this screen, so going back
	 * from the run doesn't return here.
	 */
	public void startRunWithSelectedShoes() {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				"com.melrolia.smartsport_preferences", Context.MODE_PRIVATE);
		mSharedPreferences.edit()
				.putString("selectshoesID", mShoesInfoArrayList.get(mPosition).get_ID()).commit();
		Intent intent = new Intent();
		intent.putExtra(SHOES_ID, mCurrentShoesId);
		intent.putExtra(IS_SMART_SHOES, isCurrentSmartShoes);

		if (isCurrentSmartShoes && mBluetoothLeService != null && !mBluetoothLeService.isBTConnected()) {
			return;
		}
		if (mSportType == 1) {
			intent.setClass(getApplicationContext(), RunOutdoorActivity.class);
		} else if (mSportType == 2) {
			intent.setClass(getApplicationContext(), RunIndoorActivity.class);
		} else if (mSportType == 3) {
			intent.putExtra("mSportType", mSportType);
			intent.setClass(getApplicationContext(), PKRunningActivity.class);
		} else if (mSportType == 4) {
			intent.putExtra("mSportType", mSportType);
			intent.setClass(getApplicationContext(), PKRunningActivity2.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Outdoor runs always count down. Indoor runs count down when the key_runing_time preference
	 * is true, which is its default, and PK runs never do.
	 */
	public boolean isNeedAnimation() {
		if (mSportType == 1
				|| (mSportType == 2 && Utils.getSharedPreferenceValue(mContext,
						"key_runing_time", true)))
			return true;
		else
			return false;
	}

	/**
	 * True only when a device is connected and its address equals the stored MAC of the shoe at
	 * mPosition. A connection to any other device counts as not connected, so prepareToStart
	 * connects to the chosen pair instead.
	 */
	public boolean validateConnectedBTMac() {
		Log.d(TAG, "mBluetoothLeService.isBTConnected():" + mBluetoothLeService.isBTConnected());
		if (mBluetoothLeService.isBTConnected()
				&& mShoesInfoArrayList.get(mPosition).get_btMacAddress()
						.equals(mBluetoothLeService.getConnectedBLEdevices().getAddress())) {
			return true;
		}
		return false;
	}

	/**
	 * Shows the pairing state and asks the service to connect to the chosen pair's MAC; success
	 * comes back through onBLEConnected.
	 */
	public void connectSelectedSmartShoes() {
		mPairingShoesView.setPairingState(PairingShoesStateView.PAIR_STATE_PAIRING);
		mBluetoothLeService.connect(mShoesInfoArrayList.get(mPosition).get_btMacAddress());
	}

	/**
	 * Start flow for a smart pair, entered again from each callback until every step passes:
	 * Bluetooth on, the chosen device connected, battery read, then countdown or run. When
	 * Utility.startBTEnable returns true, the flow stops here and resumes from onActivityResult
	 * with the same request code, 123. Without a battery reading, it calls getBatteryLevel and
	 * returns; onReadBatteryLevel then sets mHasCheckBattery and calls back in.
	 */
	public void prepareToStart() {
		if (Utility.startBTEnable(this, BluetoothAdapter.getDefaultAdapter(), 123)) {
			return;
		}
		if (mBluetoothLeService.isBTConnected()) {
			if (validateConnectedBTMac()) {
				if (!mHasCheckBattery) {
					mBluetoothLeService.getBatteryLevel();
					return;
				}

				if (isNeedAnimation()) {
					startAnimation();
				} else {
					startRunWithSelectedShoes();
				}
			} else {
				connectSelectedSmartShoes();
			}
		} else {
			if (!mBluetoothLeService.isBTConnected())
				connectSelectedSmartShoes();
		}
	}

	private boolean hasSelectedShoes = false;

	/**
	 * True only after the start-with-shoes button and when the row at mPosition is a smart pair.
	 */
	public boolean hasSelectedSmartShoes() {
		return hasSelectedShoes && mShoesInfoArrayList.get(mPosition).get_isSmart() != 0;
	}

	/**
	 * Same routing as startRunWithSelectedShoes, but with the empty shoe id, the smart flag false
	 * and no Bluetooth check.
	 */
	public void startRunWithNoShoes() {
		Intent intent = new Intent();
		intent.putExtra(SHOES_ID, EMPTY_SHOES_ID);
		intent.putExtra(IS_SMART_SHOES, false);
		if (mSportType == 1) {
			intent.setClass(getApplicationContext(), RunOutdoorActivity.class);
		} else if (mSportType == 2) {
			intent.setClass(getApplicationContext(), RunIndoorActivity.class);
		} else if (mSportType == 3) {
			intent.putExtra("mSportType", mSportType);
			intent.setClass(getApplicationContext(), PKRunningActivity.class);
		} else if (mSportType == 4) {
			intent.putExtra("mSportType", mSportType);
			intent.setClass(getApplicationContext(), PKRunningActivity2.class);
		}
		startActivity(intent);
		finish();
	}

	private boolean mHasCheckBattery = false;
	boolean mBTConnectedOthers = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode=" + requestCode + "resultCode=" + resultCode);
		// Only a granted Bluetooth request from prepareToStart, with a smart pair chosen, resumes
		// the start flow.
		if (requestCode == 123 && resultCode == RESULT_OK && hasSelectedSmartShoes()) {
			prepareToStart();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
