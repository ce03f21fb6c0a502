/*
 * Static helpers used across the app. All the preference methods open the file PREFS_NAME, and
 * each setter commits its single change at once. reinitUserInfoInSp and
 * clearSharepreferenceWhenLogout remove the session keys together and reset the cached gender.
 * That gender, held in sGender, feeds getShoesSizeCode, which works with getShoesSizeCode_Gender
 * and parseShoesSizeCode to map size list indexes to three-digit codes. The remaining methods are
 * independent formatters, validators, byte converters and dialog builders.
 */
package com.melrolia.smartsports.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.smartsports.AntaApp;
import com.melrolia.smartsports.cloud.CloudHTTPApi;
import com.solrovel.antarun.R;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared helpers: the app's preference store, number/time formatting, byte helpers for the shoe
 * chip, input rules and a few common dialogs.
 */
public class Utils {

	/** The app's preference file; CoachProvider and BootReceiver open it by this name too. */
	public static final String PREFS_NAME = "com.melrolia.smartsport_preferences";

	private static final String KEY_VOICE_TYPE = "key_voice_type";

	/** Last known server ShoeVersion of the user's shoe list. */
	public static int ShoeVersion = 0;

	/**
	 * Gender set in memory by setGender; -1 means unset, so getGender falls back to the stored
	 * Gender value.
	 */
	private static int sGender = -1;

	public enum LoginOrSignType {
		EMAIL, PHONE, USERID, WECHAT, QQ, ANTA_EC
	}

	public enum FirstRegType {
		EMAIL, PHONE
	}

	/** WEMAN must stay 0 and MAN 1: the ordinals are stored and sent as the gender value. */
	public enum GenderType {
		WEMAN, MAN
	}

	/**
	 * ServerSettingActivity's spinner lists these names, and the position it stores is one of
	 * these ordinals.
	 */
	public enum PasswordType {
		FIH, ANTA, ANTA_DOMAIN
	}

	// ---------------------------------------------------------------- preferences

	public static SharedPreferences getSharedPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app; every helper below goes through this one file.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getSharedPreferenceStringValue(Context context, String key, String defValue) {
		return getSharedPreferences(context).getString(key, defValue);
	}

	public static int getSharedPreferenceIntValue(Context context, String key, int defValue) {
		return getSharedPreferences(context).getInt(key, defValue);
	}

	public static long getSharedPreferenceLongValue(Context context, String key, long defValue) {
		return getSharedPreferences(context).getLong(key, defValue);
	}

	public static boolean getSharedPreferenceBooleanValue(Context context, String key, boolean defValue) {
		return getSharedPreferences(context).getBoolean(key, defValue);
	}

	public static boolean getSharedPreferenceValue(Context context, String key, boolean defValue) {
		return getSharedPreferenceBooleanValue(context, key, defValue);
	}

	public static void setSharedPreferenceValue(Context context, String key, String value) {
		// commit writes to disk before returning, on the calling thread, and every setter here
		// uses it.
		getSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void setSharedPreferenceValue(Context context, String key, int value) {
		getSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static void setSharedPreferenceValue(Context context, String key, long value) {
		getSharedPreferences(context).edit().putLong(key, value).commit();
	}

	public static void setSharedPreferenceValue(Context context, String key, boolean value) {
		getSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	private static final String[] USER_INFO_KEYS = {"TOKEN", "EXPIRES", "ID", "UID", "EMAIL", "PHONE",
			"NAME", "NICKNAME", "DOMAIN", "USER_PHOTO_IN_SERVER", "USER_PHOTO_LOCAL", "Gender", "Weight",
			"Height", "Birthday", "RegPhone", "ID_SET"};

	/**
	 * Drops what the last signed-in user left, before a new login. USERS and PASSWORD stay: the
	 * verification screen logs in again with them.
	 */
	public static void reinitUserInfoInSp(Context context) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		// Removing an absent key does nothing, so this works whether or not a user was logged in.
		for (String key : USER_INFO_KEYS) {
			editor.remove(key);
		}
		editor.commit();
		// Without this reset, the former user's gender held in memory would outlive the removed
		// Gender key.
		sGender = -1;
	}

	/** Ends the session: user data removed, Have_Login false. USERS stays to pre-fill the login. */
	public static void clearSharepreferenceWhenLogout(Context context) {
		reinitUserInfoInSp(context);
		setSharedPreferenceValue(context, "Have_Login", false);
	}

	public static int getVoiceType(Context context) {
		return getSharedPreferenceIntValue(context, KEY_VOICE_TYPE, 0);
	}

	public static void setVoiceType(Context context, int type) {
		setSharedPreferenceValue(context, KEY_VOICE_TYPE, type);
	}

	/** GenderType ordinal of the user; until set, the stored "Gender" (default WEMAN). */
	public static int getGender() {
		// With sGender unset, the stored value is read on each call; WEMAN comes back directly
		// only when no application context exists.
		if (sGender < 0 && AntaApp.getAppctx() != null) {
			return getSharedPreferenceIntValue(AntaApp.getAppctx(), "Gender", GenderType.WEMAN.ordinal());
		}
		return sGender < 0 ? GenderType.WEMAN.ordinal() : sGender;
	}

	public static void setGender(int gender) {
		sGender = gender;
	}

	// ---------------------------------------------------------------- network and input rules

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// getActiveNetworkInfo gives null when no network is active.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isURL(String url) {
		if (url == null) {
			return false;
		}
		try {
			URL u = new URL(url);
			String protocol = u.getProtocol();
			return ("http".equals(protocol) || "https".equals(protocol))
					&& u.getHost() != null && u.getHost().length() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static String formatDate(Date date, String pattern) {
		// A new SimpleDateFormat per call, so no instance is shared between threads; the default
		// locale and time zone apply.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** Password rule: not empty, letters and digits only. */
	public static boolean isLetterOrDigit(String str) {
		return str != null && str.matches("[A-Za-z0-9]+");
	}

	/** A user id starts with a letter and holds letters, digits or '_' only. */
	public static boolean isUserIdRule(String str) {
		return str != null && str.matches("[A-Za-z][A-Za-z0-9_]*");
	}

	public static boolean isMobileNO(String str) {
		// Exactly 11 digits with a leading 1; spaces, a plus sign or a country prefix fail.
		return str != null && str.matches("1\\d{10}");
	}

	private static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** LoginOrSignType ordinal of a login name: EMAIL, PHONE or else USERID. */
	public static int getLoginTypeByName(String name) {
		// Email is tested first; a name that is neither email nor phone counts as a user id
		// without being checked by isUserIdRule.
		if (isEmail(name)) {
			return LoginOrSignType.EMAIL.ordinal();
		} else if (isMobileNO(name)) {
			return LoginOrSignType.PHONE.ordinal();
		}
		return LoginOrSignType.USERID.ordinal();
	}

	public static String frontCompWithZore(int num, int width) {
		// Pads with zeros to width digits: (7, 3) gives "007"; a number longer than width is
		// printed in full.
		return String.format("%0" + width + "d", num);
	}

	public static void clipText(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	// ---------------------------------------------------------------- formatting

	public static DecimalFormat floatFormat() {
		return new DecimalFormat("0.00");
	}

	public static DecimalFormat floatFormat1() {
		return new DecimalFormat("0.0");
	}

	public static DecimalFormat intFormat() {
		return new DecimalFormat("0");
	}

	private static DecimalFormat roundFormat(String pattern) {
		DecimalFormat df = new DecimalFormat(pattern);
		// HALF_UP makes 2.25 give 2.3 with "0.0", where DecimalFormat's default HALF_EVEN would
		// give 2.2.
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df;
	}

	public static DecimalFormat getRoundFloatFormat() {
		return roundFormat("0.0");
	}

	public static DecimalFormat getRoundFloat2Format() {
		return roundFormat("0.00");
	}

	public static DecimalFormat getRoundFloat3Format() {
		return roundFormat("0.000");
	}

	/** Seconds as HH:mm:ss. */
	public static String secToTime(long sec) {
		// 3725 seconds gives 01:02:05; hours are not wrapped at 24.
		return String.format("%02d:%02d:%02d", sec / 3600, sec % 3600 / 60, sec % 60);
	}

	/** Seconds as a pace label m'ss". */
	public static String formatValueToMinSec(int sec) {
		// 330 seconds gives 5'30".
		return sec / 60 + "'" + String.format("%02d", sec % 60) + "\"";
	}

	/** Two decimals; mode is a BigDecimal rounding mode (1 = ROUND_DOWN). */
	public static float retainTwoDecimal(float value, int mode) {
		// Going through Float.toString keeps the printed decimal digits, so with ROUND_DOWN 2.679f
		// gives 2.67 instead of being cut from the float's binary value.
		return new BigDecimal(Float.toString(value)).setScale(2, mode).floatValue();
	}

	// ---------------------------------------------------------------- bytes

	/** Big-endian 16-bit value of two bytes, signed. */
	public static short bindTwoBytes(byte high, byte low) {
		// Masking each byte stops sign extension; bytes 0xFF and 0xFE give -2 after the cast to
		// short.
		return (short) (((high & 0xff) << 8) | (low & 0xff));
	}

	public static int onebyte2Int(byte b) {
		return b & 0xff;
	}

	public static String bytes2HexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes != null) {
			for (byte b : bytes) {
				// Two uppercase hex digits per byte, with no separator; null or empty input gives
				// an empty string.
				sb.append(String.format("%02X", b & 0xff));
			}
		}
		return sb.toString();
	}

	/** Bytes from..to (both included) as text. */
	public static String sliceArrayToString(byte[] bytes, int from, int to) {
		// to is clamped to the last index, so a too-large to reads to the end; from 2 and to 5
		// read four bytes. The bytes are decoded with the default charset and the result is
		// trimmed.
		return new String(bytes, from, Math.min(to, bytes.length - 1) - from + 1).trim();
	}

	// ---------------------------------------------------------------- shoe sizes

	/** Men: "1" + two-digit index; women: "0" + two-digit index + 1. */
	public static String getShoesSizeCode_Gender(int index, boolean isMan) {
		// Index 5 gives "105" for men and "006" for women.
		return isMan ? String.format("1%02d", index) : String.format("0%02d", index + 1);
	}

	/** Code of the user's gender for a list index; the caller adds 1 for women. */
	public static String getShoesSizeCode(int index) {
		// Ordinal 1 with index 5 gives "105"; ordinal 0 gives the bare index padded to three
		// digits, "005".
		return String.format("%03d", getGender() * 100 + index);
	}

	/** List index of a size code. */
	public static int parseShoesSizeCode(String code) {
		int value = Integer.valueOf(code);
		// Reverses both encodings: "105" and "006" both give 5, "000" gives 0 rather than -1, and
		// a non-numeric code throws NumberFormatException.
		return value >= 100 ? value - 100 : Math.max(value - 1, 0);
	}

	public static String formatServerShoesSize(int size) {
		return String.format("%03d", size);
	}

	// ---------------------------------------------------------------- misc

	public static MatrixCursor matrixCursorFromCursor(Cursor c) {
		String[] columns = c.getColumnNames();
		// Copies every row into memory, so the result outlives the source; the source cursor is
		// not closed here, and its position is moved.
		MatrixCursor mc = new MatrixCursor(columns, c.getCount());
		if (c.moveToFirst()) {
			do {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					// Each cell keeps its storage type: integers as Long, floats as Double, blobs
					// as byte[], null as null, and everything else as String.
					switch (c.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						row[i] = c.getLong(i);
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						row[i] = c.getDouble(i);
						break;
					case Cursor.FIELD_TYPE_BLOB:
						row[i] = c.getBlob(i);
						break;
					case Cursor.FIELD_TYPE_NULL:
						row[i] = null;
						break;
					default:
						row[i] = c.getString(i);
					}
				}
				mc.addRow(row);
			} while (c.moveToNext());
		}
		return mc;
	}

	/** Writes the bitmap as PNG to dirPath/fileName; returns the path, or null on failure. */
	public static String saveMyBitmap(Bitmap bitmap, String fileName, String dirPath) {
		new File(dirPath).mkdirs();
		String path = new File(dirPath, fileName).getAbsolutePath();
		// A failed write gives null instead of the path.
		return BitmapUtils.saveMyBitmap(path, bitmap) ? path : null;
	}

	/** Demo avatar of the offline demo users. */
	public static int getUserPhotographByUserName(String name) {
		if ("Jay".equals(name)) {
			return R.drawable.demo_avatar_jay;
		}
		return R.drawable.demo_avatar_john;
	}

	/** Text of an asset file, or null if it cannot be read. */
	public static String readAssetFile(Context context, String fileName) {
		try {
			// Decoded as UTF-8; a missing asset or a read error yields null rather than an
			// exception.
			return new String(CloudHTTPApi.readInputStream(context.getAssets().open(fileName)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static void showAgreementDailog(Activity activity, String agreementContextFileName) {
		final Dialog dailog = new Dialog(activity, R.style.CustomDialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.anta_terms_of_service, null);

		TextView titleTextView = (TextView) view.findViewById(R.id.anta_terms_title);
		TextView antaTermsContext = (TextView) view.findViewById(R.id.anta_terms_of_server_context_textview);
		ImageView closeImg = (ImageView) view.findViewById(R.id.anta_terms_window_close_imageview);
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dailog.dismiss();
			}
		};
		closeImg.setOnClickListener(dismiss);
		Button readFinishBtn = (Button) view.findViewById(R.id.sign_up_agree_anta_btn);
		readFinishBtn.setOnClickListener(dismiss);

		titleTextView.setText(R.string.agreement_dialog_title);
		String antaTermsStr = readAssetFile(activity, agreementContextFileName);
		if (antaTermsStr != null) {
			// The asset is HTML; if it cannot be read, the text view keeps its layout text.
			antaTermsContext.setText(Html.fromHtml(antaTermsStr));
		}

		// The no-title feature must be requested before setContentView, or the framework throws.
		dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dailog.setContentView(view);
		Window dialogWindow = dailog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = activity.getResources().getDisplayMetrics();
		// The window is set to 90% of the screen width and 80% of its height; on a 1080 x 1920
		// screen that is 972 x 1536 px.
		lp.width = (int) (d.widthPixels * 0.9);
		lp.height = (int) (d.heightPixels * 0.8);
		dialogWindow.setAttributes(lp);
		dailog.show();
	}

	/** Asks whether to reconnect the shoes: negative button gives up, positive retries. */
	public static void showReconnectBTDialog(Activity activity, DialogInterface.OnClickListener giveUpListener,
			DialogInterface.OnClickListener retryListener) {
		// Skips the dialog when the activity is already finishing, since its window is going away.
		if (activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.reconnect_bt_dialog_title)
				.setMessage(R.string.reconnect_bt_dialog_message)
				.setNegativeButton(R.string.reconnect_bt_dialog_give_up, giveUpListener)
				.setPositiveButton(R.string.reconnect_bt_dialog_retry, retryListener)
				.setCancelable(false)
				.show();
	}

	/** PK error; OK closes the dialog and, if finishActivity, the activity too. */
	public static void showPKErrorDailog(final Activity activity, String title, String message,
			final boolean finishActivity) {
		if (activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (finishActivity) {
							activity.finish();
						}
					}
				});
		// A null or empty message leaves the dialog with only a title and an OK button.
		if (message != null && message.length() > 0) {
			builder.setMessage(message);
		}
		builder.show();
	}
}
