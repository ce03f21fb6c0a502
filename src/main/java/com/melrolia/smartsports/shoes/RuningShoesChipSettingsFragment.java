/*
 * Shows a shoe chip's settings screen inside ShoesInfoActivity: foot preference, battery level,
 * sensor ID, purchase date and firmware version. Its buttons hand calibration, chip replacement,
 * barcode scanning and firmware upgrade back to the host activity. On creation the fragment reads
 * the shoe info and selected foot from the activity, and the activity pushes other values in
 * through the fill methods. Changing the foot is a chain: the edit toggle enables the foot label,
 * a confirm dialog leads to the prefer selector, its callback sets mUISelectedFeet, and the send
 * button passes that value to the activity.
 */
package com.melrolia.smartsports.shoes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.runhistory.DateFormatUtils;
import com.melrolia.smartsports.service.ota.OTAManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives the foot picked in ChipPreferSelectorDialogFragment through onPreferChange, registered
 * in showChipPreferSelector.
 */
public class RuningShoesChipSettingsFragment extends Fragment implements
		ChipPreferSelectorDialogFragment.OnPreferSelectListener {
	/**
	 * Used both to find a selector that is already attached and to show the new one, so a repeated
	 * call replaces the earlier dialog.
	 */
	private static final String FRAG_TAG_CHIP_PREFER_SELECTOR = "ChipPreferSelectorDialogFragment";
	Button mCalibrationButton;
	Button mEditButton;
	Button mChangeButton;

	Button mSendButton;
	TextView mFootSettingView;
	TextView mChipBatteryView;
	TextView mBuyDateView;
	TextView mChipProductIDView;
	TextView mChipVersionView;
	TextView mChipVersionIsNewestView;

	ImageView mChipImageView;
	Button mChipUpgradeBtn;

	String mPurchaseDateFormatString;

	/**
	 * True while the foot label is clickable; the edit button flips it and the send button clears
	 * it.
	 */
	boolean mEditable = false;

	ShoesInfo mShoesInfo;

	Dialog mConfirmChangeFeetDialog;

	/**
	 * Foot chosen on screen but not yet sent; 1 is shown as left and any other value as right.
	 */
	int mUISelectedFeet;

	AlertDialog.Builder builder;

	/**
	 * Each click cast assumes the host activity is a ShoesInfoActivity.
	 */
	OnClickListener mChangeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getActivity() == null
					|| getActivity().isFinishing()) {
				return;
			}
			ShoesInfoActivity sia = (ShoesInfoActivity) getActivity();
			sia.showConfirmUpdateChipDialog();
		}
	};

	OnClickListener mEditClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mEditable = !mEditable;
			refreshEditUI();
		}
	};
	OnClickListener mCalibrationListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getActivity() == null
					|| getActivity().isFinishing()) {
				return;
			}
			ShoesInfoActivity sia = (ShoesInfoActivity) getActivity();
			sia.startCalibration();
		}
	};

	/**
	 * Tap counter and last tap time for the three-tap gesture on the chip image;
	 * validateClickEvent keeps them.
	 */
	private int mChipClickCount = 0;
	private long mLastChipClickMillis = 0;
	/**
	 * Opens the barcode scan only when validateClickEvent reports the third quick tap.
	 */
	OnClickListener mChipClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (validateClickEvent()) {
				if (getActivity() == null
						|| getActivity().isFinishing()) {
					return;
				}
				ShoesInfoActivity sia = (ShoesInfoActivity) getActivity();
				sia.startBarCodeScan();
			}
		}
	};

	OnClickListener mSendClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Acts only in edit mode: it leaves edit mode first, then sends the foot only while
			// the fragment is attached to a live activity.
			if (mEditable) {
				mEditable = !mEditable;
				refreshEditUI();
				if (getActivity() != null
						&& getActivity().isFinishing() == false
						&& !isDetached()) {
					ShoesInfoActivity sia = (ShoesInfoActivity) getActivity();
					sia.setWhichFoot(mUISelectedFeet);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params from the container are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.fragment_shoesinfo_chip_settings,
				null);
		mCalibrationButton = (Button) view
				.findViewById(R.id.calibration_button);
		mEditButton = (Button) view.findViewById(R.id.edit_button);
		mChangeButton = (Button) view.findViewById(R.id.change_button);
		mSendButton = (Button) view.findViewById(R.id.send_change);
		mFootSettingView = (TextView) view.findViewById(R.id.left_foot_value);
		mChipBatteryView = (TextView) view.findViewById(R.id.battery_value);
		
		mChipProductIDView = (TextView) view.findViewById(R.id.mac_address_value);
		
		mChipVersionView = (TextView) view
				.findViewById(R.id.chip_version_value);
		mChipVersionIsNewestView = (TextView) view
				.findViewById(R.id.chip_version_isnewest);
		mChipUpgradeBtn = (Button) view.findViewById(R.id.upgrade_button);
		mBuyDateView = (TextView) view.findViewById(R.id.buy_date_value);
		mChipImageView = (ImageView) view.findViewById(R.id.shoes_type_smart);
		// Only the chip image gets its listener here; the other listeners are set in
		// onActivityCreated, once the activity is available.
		mChipImageView.setOnClickListener(mChipClickListener);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If the host is not a ShoesInfoActivity, mShoesInfo stays null and the product ID is left
		// unfilled.
		if (getActivity() != null && getActivity() instanceof ShoesInfoActivity) {
			ShoesInfoActivity sia = (ShoesInfoActivity) getActivity();
			mShoesInfo = sia.getShoesInfo();
		}

		if (mShoesInfo != null) {
			fillProductID(mShoesInfo.get_sensor());
		}
		// mEditable starts false, so the foot label starts disabled and its dialog can't open
		// until edit is pressed.
		refreshEditUI();
		refreshShoesPreferSettings();

		mCalibrationButton.setOnClickListener(mCalibrationListener);
		mEditButton.setOnClickListener(mEditClickListener);
		mSendButton.setOnClickListener(mSendClickListener);

		mFootSettingView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() == null
						|| getActivity().isFinishing()) {
					return;
				}
				showConfirmChangeFeetDialog(getActivity());

			}
		});

		// Must be loaded before fillPurchaseDate, because formatDate builds its SimpleDateFormat
		// from this pattern.
		mPurchaseDateFormatString = this.getString(R.string.purchase_format_str);
		fillPurchaseDate();
		mChangeButton.setOnClickListener(mChangeClickListener);

	}

	@Override
	public void onResume() {
		// Runs on every resume, so calibration visibility follows the current connection and the
		// chip version is asked for again.
		super.onResume();
		updateBindState();
	}

	/**
	 * Clears the count on the first tap or when more than 3000 ms passed since the previous tap;
	 * the gap is measured tap to tap, not from the first tap. Example: taps at t, t+2000 and
	 * t+4500 ms count 1, 2, 3, while taps at t and t+3500 restart at 1.
	 */
	public void resetClickCount() {
		long clickMillis = System.currentTimeMillis();
		if (mLastChipClickMillis == 0
				|| (clickMillis - mLastChipClickMillis) > 3000) {
			mChipClickCount = 0;
		}
		mLastChipClickMillis = clickMillis;
	}

	// Returns true on every third click of the chip image.
	public boolean validateClickEvent() {
		resetClickCount();
		mChipClickCount++;
		// After the third tap both fields are zeroed, so the next tap begins a fresh sequence.
		if (mChipClickCount % 3 == 0) {
			mChipClickCount = 0;
			mLastChipClickMillis = 0;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Android delivers no clicks to a disabled view, so the foot label's confirm dialog opens only
	 * while editing.
	 */
	public void refreshEditUI() {
		mEditButton
				.setText(mEditable ? R.string.shoes_info_exit_edit_str
						: R.string.shoes_info_edit_str);
		mEditButton
				.setBackgroundResource(mEditable ? R.drawable.button_style_red
						: R.drawable.gray_button_style);
		mFootSettingView.setEnabled(mEditable);
	}

	public void updateBindState() {
		if (getActivity() == null
				|| getActivity().isFinishing()) {
			return;
		}
		ShoesInfoActivity sia = (ShoesInfoActivity) getActivity();
		boolean connected = sia.haveConnected();
		mCalibrationButton.setVisibility(connected ? View.VISIBLE : View.GONE);
		// Requested on every call, whether or not the chip is connected.
		sia.getChipVersion();
	}

	public void refreshShoesPreferSettings() {
		if (getActivity() == null
				|| getActivity().isFinishing()) {
			return;
		}
		ShoesInfoActivity sia = (ShoesInfoActivity) getActivity();
		// Reads the activity's field directly; the 1 means left mapping here matches
		// onPreferChange and fillInitFoot.
		mUISelectedFeet = sia.mSelectedFoot;
		if (mUISelectedFeet == 1) {
			mFootSettingView.setText(R.string.shoes_info_left_foot);
		} else {
			mFootSettingView.setText(R.string.shoes_info_right_foot);
		}
	}

	/**
	 * Assumes the fragment is attached, as getActivity is used without a check; the current
	 * on-screen foot is passed under the key FEET.
	 */
	public void showChipPreferSelector() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		ChipPreferSelectorDialogFragment dialog = (ChipPreferSelectorDialogFragment) fm
				.findFragmentByTag(FRAG_TAG_CHIP_PREFER_SELECTOR);
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new ChipPreferSelectorDialogFragment();
		Bundle args = new Bundle();
		args.putInt("FEET",
				mUISelectedFeet);
		dialog.setArguments(args);
		dialog.setOnPreferSelectListener(this);
		dialog.show(fm, FRAG_TAG_CHIP_PREFER_SELECTOR);
	}

	/**
	 * A new formatter is built per call from the purchase pattern, so mPurchaseDateFormatString
	 * must already be set.
	 */
	public String formatDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat(mPurchaseDateFormatString);
		return format.format(date);
	}

	public void fillPurchaseDate() {
		if (getActivity() == null
				|| getActivity().isFinishing()) {
			return;
		}
		ShoesInfoActivity sia = (ShoesInfoActivity) getActivity();
		if (sia.getShoesInfo() == null)
			return;
		String purchaseDate = sia.getShoesInfo().get_purchaseDate();
		Date pd;
		// A parse failure is only logged, and the buy date view keeps whatever text it had.
		try {
			pd = DateFormatUtils.parseShoesBuyDate(purchaseDate);
			mBuyDateView.setText(formatDate(pd));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public boolean isBTConnected() {
		if (getActivity() == null
				|| getActivity().isFinishing()) {
			return false;
		}
		ShoesInfoActivity sia = (ShoesInfoActivity) getActivity();
		return sia.haveConnected();
	}

	/**
	 * Only the screen changes here; the activity learns the new foot when send is pressed in edit
	 * mode.
	 */
	@Override
	public void onPreferChange(int feet) {
		mUISelectedFeet = feet;
		if (mUISelectedFeet == 1) {
			mFootSettingView.setText(R.string.shoes_info_left_foot);
		} else {
			mFootSettingView.setText(R.string.shoes_info_right_foot);
		}
	}

	public void fillInitFoot(int foot) {
		mUISelectedFeet = foot;
		if (mUISelectedFeet == 1) {
			mFootSettingView.setText(R.string.shoes_info_left_foot);
		} else {
			mFootSettingView.setText(R.string.shoes_info_right_foot);
		}
	}

	/**
	 * Text is cleared so only the start icon shows. Levels: up to 5 is empty, 6 to 9 low, 10 to 39
	 * half, 40 and above full; for example 10 gives half and 40 gives full.
	 */
	public void fillBatteryData(int battery) {
		mChipBatteryView.setText("");
		if (battery <= 5) {
			mChipBatteryView
					.setCompoundDrawablesRelativeWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.icon_battery_empty), null, null,
							null);
		} else if (battery < 10) {
			mChipBatteryView
					.setCompoundDrawablesRelativeWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.icon_battery_low), null, null,
							null);
		} else if (battery < 40) {
			mChipBatteryView
					.setCompoundDrawablesRelativeWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.icon_battery_half), null, null,
							null);
		} else {
			mChipBatteryView
					.setCompoundDrawablesRelativeWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.icon_battery_full), null, null,
							null);
		}
	}

	public void fillChipVersion(String version) {
		mChipVersionView.setText(version);
		// When the version is not the newest, the upgrade button is shown and its listener is set
		// again on each call.
		if (OTAManager.checkVersionNewest(getActivity(), version)) {
			mChipVersionIsNewestView.setVisibility(View.VISIBLE);
			mChipUpgradeBtn.setVisibility(View.GONE);
		} else {
			mChipVersionIsNewestView.setVisibility(View.GONE);
			mChipUpgradeBtn.setVisibility(View.VISIBLE);
			mChipUpgradeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getActivity() == null
							|| getActivity().isFinishing()) {
						return;
					}
					ShoesInfoActivity sia = (ShoesInfoActivity) getActivity();
					sia.upgradeChip();
				}
			});
		}
	}

	public void fillProductID(String sensor) {
		// Null or empty sensor text shows as blank.
		if (TextUtils.isEmpty(sensor)) {
			mChipProductIDView.setText("");
		} else {
			mChipProductIDView.setText(sensor);
		}
	}

	/**
	 * Any dialog still showing is dismissed first, so only one confirm dialog is open at a time.
	 */
	public void showConfirmChangeFeetDialog(Context context) {

		if (mConfirmChangeFeetDialog != null
				&& mConfirmChangeFeetDialog.isShowing()) {
			mConfirmChangeFeetDialog.dismiss();
		}

		mConfirmChangeFeetDialog = new Dialog(context,
				R.style.CustomDialog);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				R.layout.dialog_confirm_change_chip_feet_layout, null);
		// Must come before setContentView, which Android requires for window features.
		mConfirmChangeFeetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mConfirmChangeFeetDialog.setContentView(view);

		// Together with setCancelable(false), neither back nor an outside touch closes it, so only
		// the two buttons can.
		mConfirmChangeFeetDialog.setCanceledOnTouchOutside(false);

		Button nBtn = (Button) view.findViewById(R.id.negative_btn);
		Button pBtn = (Button) view.findViewById(R.id.positive_btn);

		nBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mConfirmChangeFeetDialog.dismiss();
			}
		});

		pBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mConfirmChangeFeetDialog.dismiss();
				// Dismisses first, then opens the foot selector, so the two dialogs never show
				// together.
				showChipPreferSelector();
			}
		});
		mConfirmChangeFeetDialog.setCancelable(false);
		mConfirmChangeFeetDialog.show();
	}

}
