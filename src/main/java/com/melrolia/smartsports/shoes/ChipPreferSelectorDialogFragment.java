/*
 * Shows a dialog for choosing which shoe carries the chip, with a left and a right shoe image that
 * each have a matching button. The caller must supply an "FEET" int argument, where 1 highlights
 * the left shoe and any other value highlights the right. A tap on either image or button reports
 * 1 (left) or 0 (right) to the registered listener and then dismisses the dialog.
 */
package com.melrolia.smartsports.shoes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.solrovel.antarun.R;

public class ChipPreferSelectorDialogFragment extends DialogFragment {
	
	ImageView mLeftShoeView;
	ImageView mRightShoeView;

	Button mSelectLeftButton;
	Button mSelectRightButton;
	
	OnPreferSelectListener mOnPreferSelectListener;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The no-title feature is requested before the layout is inflated, because a dialog window
		// accepts window features only before content is added.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.chip_preference_seletor_layout, container);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		mLeftShoeView = (ImageView)view.findViewById(R.id.image_select_left);
		mRightShoeView = (ImageView)view.findViewById(R.id.image_select_right);
		mSelectLeftButton = (Button)view.findViewById(R.id.select_left);
		mSelectRightButton = (Button)view.findViewById(R.id.select_right);
		
		// This runs after the four views are looked up, because it dereferences all of them.
		initChipPreferenceSelector();
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * The "FEET" argument must be present, since getArguments() is read without a null check.
	 */
	public void initChipPreferenceSelector() {
		mSelectLeftButton.setOnClickListener(mLeftShoeSelectListener);
		mLeftShoeView.setOnClickListener(mLeftShoeSelectListener);
		
		mSelectRightButton.setOnClickListener(mRightShoeSelectListener);
		mRightShoeView.setOnClickListener(mRightShoeSelectListener);
		
		// 1 = left foot preferred, otherwise right foot
		if (getArguments().getInt("FEET") == 1) {
			mLeftShoeView.setImageResource(R.drawable.sel_chip_left_on);
			mRightShoeView.setImageResource(R.drawable.sel_chip_right_off);
		} else {
			mLeftShoeView.setImageResource(R.drawable.sel_chip_left_off);
			mRightShoeView.setImageResource(R.drawable.sel_chip_right_on);
		}
		
	}
	
	/**
	 * The left image and the left button share this listener, so both report 1, the same value the
	 * "FEET" argument uses for the left foot.
	 */
	View.OnClickListener mLeftShoeSelectListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With no listener registered, a tap only dismisses the dialog.
			if (mOnPreferSelectListener != null) {
				mOnPreferSelectListener.onPreferChange(1);
			}
			dismiss();
		}
	};
	
	/**
	 * The right image and the right button report 0, and the dialog treats any value other than 1
	 * as the right foot.
	 */
	View.OnClickListener mRightShoeSelectListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (mOnPreferSelectListener != null) {
				mOnPreferSelectListener.onPreferChange(0);
			}
			dismiss();
		}
	};

	/**
	 * This must be set before the user taps; passing null turns taps into a plain dismiss.
	 */
	public void setOnPreferSelectListener(OnPreferSelectListener onPreferSelectListener) {
		mOnPreferSelectListener = onPreferSelectListener;
	}
	
	public interface OnPreferSelectListener {
		/**
		 * whichFeet is 1 for left and 0 for right.
		 */
		public void onPreferChange(int whichFeet);
	}
}
