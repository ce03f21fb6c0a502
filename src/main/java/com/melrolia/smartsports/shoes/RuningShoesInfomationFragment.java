/*
 * Shows one pair of shoes from the hosting ShoesInfoActivity and lets the user edit its size,
 * color and purchase date. onCreateView only inflates the layout; onActivityCreated then finds the
 * views, reads the shared ShoesInfo, picks the size label list, loads the shoe image, fills the
 * labels and wires the click handlers. The edit button flips mEditable, which enables or disables
 * the value labels. Size taps open a list dialog and date taps open a DatePickerDialog, and each
 * choice is held only in fields. The send button writes the choices back into the same ShoesInfo
 * object and calls the activity's updateShoesData, but only while in edit mode.
 */
package com.melrolia.smartsports.shoes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.runhistory.DateFormatUtils;
import com.melrolia.smartsports.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RuningShoesInfomationFragment extends Fragment{

	
	/**
	 * Display labels for the chosen size list, used as the dialog items and for reverse lookup in
	 * getSize; it stays null when the loaded ShoesInfo has no size.
	 */
	private String[] size;
    private String[] year;
    private String[] month;
    private String[] day;

    private Spinner spinner_ShoeColor;
    private Spinner spinner_year;
    private Spinner spinner_month;
    private Spinner spinner_day;
    
    private TextView spinner_ShoeSize_data;
    private TextView spinner_color_data;
    private TextView spinner_year_data;
    private TextView spinner_month_data;
    private TextView spinner_day_data;
    
    private ArrayAdapter<String> adapter_size;
    private ArrayAdapter<String> adapter_color;
    
    /**
     * Number of year labels built from 2000, so the entries run from "2000" (i = 0) to "2015" (i =
     * 15).
     */
    private final static int maxYear = 16;
    
    
    TextView mEditButton;
    Button mSendButton;
    TextView mShoesSerialTextView;
    TextView mShoesNameTextView;
    ImageView mIsSmartView;
    ShoesInfo mShoesInfo;
    ImageView shoesinfo_f2_shoesimage;
    /**
     * Starts false, so the labels are disabled until the edit button is tapped; the send button
     * also resets it.
     */
    boolean mEditable = false;
    /**
     * Position in size of the shown label; it is set from the stored size code on load or from the
     * dialog choice, and refreshShoesSizeUI lowers it if it passes the end of size.
     */
    int mSizeIndex = 0;
    
    
    private ShoesInfoActivity mShoesInfoActivity;
    AlertDialog.Builder builder;
    
    private View layout;
    
    
    /**
     * Rebuilds the year, month and day label arrays on each onCreateView; months and days are
     * 1-based strings, so month[0] is "1".
     */
    void initAdaterData(){
    	year = new String[maxYear];
        month = new String[12];
        day = new String[31];
        int i;
        for(i = 0 ; i < maxYear ; i ++){
       	 year[i] = String.valueOf(i + 2000 );
        }        
        for(i = 0 ; i < 12 ; i ++){
       	 month[i] = String.valueOf(i + 1);
        }
        
        for(i = 0 ; i < 31 ; i ++){
       	 day[i] = String.valueOf(i + 1);
        }
    }
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException for any other host; the kept reference is the context
		// for the size dialog.
		mShoesInfoActivity=(ShoesInfoActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("wxd222","onCreateView");
		initAdaterData();
		return inflateAndSetupView(inflater, container, savedInstanceState,
	                R.layout.fragment_shoesinfo_2);
	}
	
	
	private View inflateAndSetupView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, int layoutResourceId) {
		// attachToRoot is false because the fragment manager adds the returned view itself; the
		// view is kept in layout because onActivityCreated looks up all child views from it, so
		// onCreateView must run first.
		layout = inflater.inflate(layoutResourceId, container, false);
		Log.e("wxd222","inflateAndSetupView");
        return layout;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		spinner_ShoeSize_data = (TextView) layout.findViewById(R.id.spinner_size_data);
        spinner_color_data = (TextView) layout.findViewById(R.id.spinner_color_data);
        spinner_year_data =  (TextView) layout.findViewById(R.id.spinner_buydata_year_string);
        spinner_month_data =  (TextView) layout.findViewById(R.id.spinner_buydata_month_string);
        spinner_day_data =  (TextView) layout.findViewById(R.id.spinner_buydata_day_string);
        
        mSendButton = (Button) layout.findViewById(R.id.send);
        mEditButton = (TextView) layout.findViewById(R.id.shoesinfo_f2_edit);
        mShoesNameTextView = (TextView) layout.findViewById(R.id.shoesinfo_f2_shoesinfotext);
        mShoesSerialTextView = (TextView) layout.findViewById(R.id.shoesinfo_f2_shoesid_data);
        mIsSmartView = (ImageView)layout.findViewById(R.id.shoesinfo_f2_issmart);
        shoesinfo_f2_shoesimage = (ImageView) layout.findViewById(R.id.shoesinfo_f2_shoesimage);
        if(getActivity() != null && getActivity() instanceof ShoesInfoActivity){
            ShoesInfoActivity activity=(ShoesInfoActivity) getActivity();
            mShoesInfo=activity.getShoesInfo();
          
            Log.e("wxd", "getActivity()!=null mShoesInfo.get_size() =" + mShoesInfo.get_size());
            // Size codes split the lists: a code under 100 such as "38" selects the female labels,
            // one over 99 such as "105" the male labels; Integer.valueOf throws
            // NumberFormatException for non-numeric text, and a null size leaves size null.
            if(mShoesInfo != null && mShoesInfo.get_size() != null && (Integer.valueOf(mShoesInfo.get_size( )) < 100 )) {
           	 size = getResources().getStringArray(R.array.shoes_size_selector_female);
            } else if (mShoesInfo.get_size() != null && Integer.valueOf(mShoesInfo.get_size( )) > 99){
           	 size = getResources().getStringArray(R.array.shoes_size_selector_male);
            } 
        }
        
        // Reads cacheDir/myshoes/<shoesUrl>.png; decodeFile returns null when the file is missing
        // or unreadable, and the placeholder then depends on whether a serial number is set.
        Bitmap shoeBitmap = BitmapFactory.decodeFile(getActivity().getCacheDir() + "/myshoes/"
				+ ShoesInfoActivity.shoesUrl + ".png");
 
		if (shoeBitmap == null) {
			if (mShoesInfo.get_serialNumber() != null
					&& !mShoesInfo.get_serialNumber().equals("")) {
				shoesinfo_f2_shoesimage
						.setBackgroundResource(R.drawable.image_anta_shose_load);
			} else {
				shoesinfo_f2_shoesimage
						.setBackgroundResource(R.drawable.image_b_anta_shose_b);

			}
		} else {
			BitmapDrawable shoeDrawable = new BitmapDrawable(shoeBitmap);
			shoesinfo_f2_shoesimage.setBackgroundDrawable(shoeDrawable);
		}
        
        
        if(mShoesInfo != null && !TextUtils.isEmpty(mShoesInfo.get_shoesName())) {
        	mShoesNameTextView.setText(mShoesInfo.get_shoesName());
        }
        if(mShoesInfo != null && !TextUtils.isEmpty(mShoesInfo.get_serialNumber())) {
        	// The series line is filled only for shoes with a serial number, and it falls back to
        	// the static ShoesInfoActivity.mSeries when the record has no series of its own.
        	if(mShoesInfo.get_Series() != null&&!mShoesInfo.get_Series().equals("")){
        		mShoesSerialTextView.setText(mShoesInfo.get_Series());
        	}else{
        		mShoesSerialTextView.setText(ShoesInfoActivity.mSeries);
        	}
        }
        // Only an isSmart value of exactly 0 hides the smart icon.
        if(mShoesInfo != null && mShoesInfo.get_isSmart() == 0) {
        	mIsSmartView.setVisibility(View.GONE);
        }
        if(mShoesInfo != null) {
            Log.e("wxdss", "other shoes -- mShoesInfo.get_size() = " + mShoesInfo.get_size());
            // Uses the same 100 boundary as the list choice above, and getSize later uses isMan to
            // turn a label index back into a size code.
            if(mShoesInfo.get_size() != null && Integer.valueOf(mShoesInfo.get_size( )) >= 100)
            {
            	isMan=true;
            }else{
            	isMan=false;
            }
        	if (mShoesInfo.get_size() != null) {
        		mSizeIndex = Utils.parseShoesSizeCode(mShoesInfo.get_size());
        	}
        	spinner_color_data.setText(mShoesInfo.get_color());
        	// If parsing fails, mSelectDate keeps its earlier value, which at first is the time
        	// the fragment was created.
        	try {
        		mSelectDate = DateFormatUtils.parseShoesBuyDate(mShoesInfo.get_purchaseDate());
        	} catch (ParseException e) {
        		e.printStackTrace();
        	}
        	
        }
        
        // These run after the fields are loaded so the labels show the stored values; with
        // mEditable still false, setEditUIEnable leaves the labels disabled.
        refreshShoesSizeUI();
        fillDateLabel();
        setEditUIEnable();
        
        mEditButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEditable = !mEditable;
				setEditUIEnable();
			}
		});
        
        spinner_ShoeSize_data.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new builder is made on each tap; the choice changes only the label and
				// mSizeIndex, and nothing reaches ShoesInfo until send.
				builder = new AlertDialog.Builder(mShoesInfoActivity);
                builder.setTitle(R.string.select_shoes_size_title);
                builder.setItems(size, new DialogInterface.OnClickListener() {
               	 public void onClick(DialogInterface dialog, int which) {  
               		 spinner_ShoeSize_data.setText(size[which]);
               		 mSizeIndex = which;
               	 }
                });
                builder.create().show();
			};
		});
        
        // All three labels share one listener because a single picker edits the whole date.
        spinner_year_data.setOnClickListener(mDateClickListener);
        spinner_month_data.setOnClickListener(mDateClickListener);
        spinner_day_data.setOnClickListener(mDateClickListener);
        
        mSendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving comes before mEditable is cleared because saveModifiedData checks the
				// flag; tapping send outside edit mode changes no data.
				saveModifiedData();
				if(mEditable){
					mEditable = !mEditable;
					setEditUIEnable();
				}
			}

		});
	}
	
	/**
	 * Maps the shown size label back to a code through getSize, so a label not found in size
	 * stores null, then formats mSelectDate. It changes the ShoesInfo object shared with the
	 * activity in place and then calls updateShoesData.
	 */
	private void saveModifiedData() {
		if(mEditable && getActivity() != null && mShoesInfo != null) {
        	String mShoesColor = spinner_color_data.getText().toString();
            String mShoesSize = getSize(spinner_ShoeSize_data.getText().toString());
            Log.e("wxd", "saveModifiedData mShoesSize =" + mShoesSize);
            String mShoesBuyDate = DateFormatUtils.formatShoesBuyDate(mSelectDate);
            
            mShoesInfo.set_color(mShoesColor);
            mShoesInfo.set_size(mShoesSize);
            mShoesInfo.set_purchaseDate(mShoesBuyDate);
            
            ShoesInfoActivity activity=(ShoesInfoActivity) getActivity();
            activity.updateShoesData();
        }
	}


	/**
	 * Disabled views do not run their click listeners, so the size and date dialogs cannot open
	 * outside edit mode; the edit button's text and background show the current mode.
	 */
	public void setEditUIEnable() {
		mEditButton.setText(mEditable ? R.string.shoes_info_exit_edit_str : R.string.shoes_info_edit_str);
		mEditButton.setBackgroundResource(mEditable ? R.drawable.button_style_red : R.drawable.gray_button_style);
		spinner_ShoeSize_data.setEnabled(mEditable);
        spinner_color_data.setEnabled(mEditable);
        spinner_year_data.setEnabled(mEditable);
        spinner_month_data.setEnabled(mEditable);
        spinner_day_data.setEnabled(mEditable);
	}
	
	/**
	 * Caps the index at the last entry, e.g. with 10 labels an index of 12 becomes 9, and it
	 * writes no label when size is null or empty.
	 */
	public void refreshShoesSizeUI() {
    	if(getActivity() != null && getActivity() instanceof ShoesInfoActivity){
            ShoesInfoActivity activity=(ShoesInfoActivity) getActivity();
            if(size != null && mSizeIndex >= size.length) {
            	mSizeIndex = size.length-1;
            }
            if(size != null&&size.length>0){
            	spinner_ShoeSize_data.setText(size[mSizeIndex]);
            }
        }
		
	}
	
	/**
	 * Turns a numeric size into a list position by subtracting 1 for the WEMAN gender and 4
	 * otherwise, then keeps the result between 0 and the last index; e.g. "5" for a non-WEMAN user
	 * gives 1, and "2" gives -2, which becomes 0. Empty text gives 0.
	 */
	private int getSizeIndex(String shoeSize) {
		int sizeIndex = 0;
		if(TextUtils.isEmpty(shoeSize)) {
			sizeIndex = 0;
		} else {
			sizeIndex = Integer.parseInt(shoeSize);
			if(Utils.getGender() == Utils.GenderType.WEMAN.ordinal()) {
				sizeIndex--;
			} else {
				sizeIndex -= 4;
			}
			if(sizeIndex<0){
				sizeIndex=0;
			}
			if(size != null && size.length > 0){
				if(sizeIndex > (size.length-1))
				{
					sizeIndex=size.length-1;
				}
			}
		}
        return sizeIndex;
    }
	
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e("wxd222","onResume");
	}
	


	/**
	 * Sets adapter_size on the four spinners while holding this thread object's own monitor.
	 */
	public class SyncThread extends Thread
	{
	@Override
	public void run() 
	{
		synchronized(this)
		{
		spinner_ShoeColor.setAdapter(adapter_size);
		spinner_year.setAdapter(adapter_size);
		spinner_month.setAdapter(adapter_size);
		spinner_day.setAdapter(adapter_size);
		}
	}
	}
	
    
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
  
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
 
    }
    
    /**
     * The date shown in the labels and saved on send; it is replaced by the stored purchase date
     * on load and by each picker choice.
     */
    Date mSelectDate = new Date();
    boolean isMan = true;   	

	/**
	 * monthOfYear is 0-based, which matches Calendar.MONTH, and the time of day keeps the current
	 * clock time from Calendar.getInstance; nothing changes once the fragment is detached or the
	 * activity is finishing.
	 */
	DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if(getActivity() != null && !getActivity().isFinishing() && !isDetached() && mShoesInfo != null) {
				Calendar cal=Calendar.getInstance();
				cal.set(Calendar.YEAR,year);
				cal.set(Calendar.MONTH,monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				mSelectDate = cal.getTime();
				fillDateLabel();
			}
		}
	
	};
    
    private View.OnClickListener mDateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showDatePickerDialog();
		}
	};
	
	
	/**
	 * The picker opens on the current mSelectDate and can be dismissed by touching outside it.
	 */
	public void showDatePickerDialog() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(mSelectDate);
		DatePickerDialog dpd = new DatePickerDialog(getActivity(),
			mOnDateSetListener,
			cal.get(Calendar.YEAR),
			cal.get(Calendar.MONTH),
			cal.get(Calendar.DAY_OF_MONTH));
		dpd.setCanceledOnTouchOutside(true);
		dpd.show();
	
	}
	
	/**
	 * The fixed-width yyyy/MM/dd pattern gives the character positions that fillDateLabel cuts.
	 */
	public String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.format(date);
	}
	
	public void fillDateLabel() {
		if(getActivity() != null && !getActivity().isFinishing()
				&& !isDetached() && mShoesInfo != null) {
			String dateStr = formatDate(mSelectDate);
			
			// For "2015/03/07" the cuts give "2015", "03" and "07", each followed by its localized
			// unit string; the year cut assumes a four-digit year.
			spinner_year_data.setText(dateStr.subSequence(0, 4) + getString(R.string.menu_text_year));
			spinner_month_data.setText(dateStr.subSequence(5, 7) + getString(R.string.menu_text_month));
			spinner_day_data.setText(dateStr.subSequence(8, 10) + getString(R.string.menu_text_day));
		}
			
	}

	 /**
	  * Searches size for the label by exact match and passes the matching index and isMan to
	  * Utils.getShoesSizeCode_Gender; it returns null when there is no match or size is null.
	  */
	 private String getSize(String sizeText) {
		 String text = null;
	        for(int i = 0; size != null && i < size.length; i++) {
	       	 if(size[i].equals(sizeText)) {
	       		 text = Utils.getShoesSizeCode_Gender(i, isMan);
	       		 break;
	       	 }
	        }
	        return text;
	 }
}
