/*
 * Fills the rows of a finish-result list from an UploadPKResultResponce, always leaving one entry
 * of its result list out of the rows. The caller picks which entry through two indexes given at
 * construction. When mResultUserIndex is not 0, entry 0 is skipped and row n shows entry n+1; when
 * it is 0, the entry at userIDIndex is skipped instead. getView inflates or reuses a row, then
 * sets the rank text, name, steps, frequency and badge visibility. It also highlights the stored
 * user's own entry and shows an avatar loaded from the cache directory, or a default image by
 * gender.
 */
package com.melrolia.smartsports.pkrun;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.utils.MarqueeText;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.RoundImageView;

class FinishListAdapter extends BaseAdapter {

        /**
         * Stored user ID, read from shared preferences under key "ID"; each row's _id is compared
         * with it to pick the background colour.
         */
        String userID="";
		private UploadPKResultResponce uploadPKResultResponce;
		private Activity activity;
		/**
		 * Result-list position that is skipped when mResultUserIndex is 0; rows before it map
		 * one-to-one to entries, and rows from it onward shift by one.
		 */
		private int userIDIndex = 0;
		private int userSetps=0;
		/**
		 * Selects the row mapping in getView: 0 means skip the entry at userIDIndex, and any other
		 * value means skip entry 0.
		 */
		private int mResultUserIndex=-1;
		public FinishListAdapter(
				UploadPKResultResponce uploadPKResultResponce,
				Activity activity,int userIDIndex,int userSetps,int mResultUserIndex) {
			this.uploadPKResultResponce = uploadPKResultResponce;
			this.activity = activity;
			this.userID=Utils.getSharedPreferenceStringValue(activity,"ID","");
			this.userIDIndex = userIDIndex;
			this.userSetps = userSetps;
			this.mResultUserIndex=mResultUserIndex;
		}
		
		@Override
		public int getCount() {
			// One row fewer than the result list: e.g. 5 results give 4 rows, and a null response
			// or a list of 0 or 1 entries gives no rows. This keeps position+1 in getView inside
			// the list, since the largest position is size-2.
			return (uploadPKResultResponce != null && uploadPKResultResponce.getResult().size() > 1) ? uploadPKResultResponce
					.getResult().size() - 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int personGender;
			
			// A row is inflated only when there is no recycled view. Every branch below sets each
			// of the row's fields again, so a reused row never keeps another entry's values.
			if (convertView == null) {
				convertView = ((LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.finishlistadapter, null);
			}
			
			String fequnce = activity.getResources().getString(R.string.pk_frequnce,
					uploadPKResultResponce.getPKTime());
			String step = activity.getResources().getString(R.string.steps_suffix,
					uploadPKResultResponce.getPKTime());
			ImageView _TitleImage = (ImageView) convertView
					.findViewById(R.id.toplogo);// 头像后的标示：冠军，亚军
			TextView _LogoNum = (TextView) convertView.findViewById(R.id.topnum);// 名次数字
			RoundImageView _logoImage = (RoundImageView) convertView
					.findViewById(R.id.toplogo2);// 头像
			MarqueeText _name = (MarqueeText) convertView.findViewById(R.id.shoes_running_date);// 名称
			TextView view = (TextView) convertView.findViewById(R.id.toplogo2_text);// 头像后图片冠军前数字
			MarqueeText text_stepsdata = (MarqueeText) convertView.findViewById(R.id.text_stepsdata);// 总步数
			MarqueeText text_frequencydata = (MarqueeText) convertView.findViewById(R.id.text_frequencydata);// 频率
			RelativeLayout all_layout = (RelativeLayout) convertView
					.findViewById(R.id.all_layout);// 当前用户布局
			// Gender read from entry position+1 picks the fallback avatar; the branch that shows
			// entry position reads it again.
			personGender = uploadPKResultResponce.getResult().get(position+1).getGender();
			
			// Any nonzero index: entry 0 is left out. E.g. with 4 results, rows 0..2 show entries
			// 1..3, labelled 2..4.
			if(mResultUserIndex!=0)
			{
			    // Rank label is always position+2, so the first row reads 2.
			    _LogoNum.setText(""+(position+2));
			    // A blank or whitespace-only name shows the fixed label instead.
			    if(!uploadPKResultResponce.getResult().get(position+1).getName().trim().equals("")){
			    	_name.setText(""+uploadPKResultResponce.getResult().get(position+1).getName());
			    }else{
			    	_name.setText("ANTA RUNNER");
			    }

				text_stepsdata.setText(uploadPKResultResponce.getResult().get(position+1).getSteps()+step);

				text_frequencydata.setText(uploadPKResultResponce.getResult().get(position+1).getStepsFreq()+fequnce);

				// Badge image appears only on the first two rows, that is ranks 2 and 3.
				if (position < 2) {
					_TitleImage.setVisibility(View.VISIBLE);
				} else {
					_TitleImage.setVisibility(View.INVISIBLE);
				}
				// The stored user's entry gets a translucent white background; all others get a
				// translucent black one.
				if (userID
						.equals(uploadPKResultResponce.getResult().get(position+1)
								.get_id())) {
					all_layout
							.setBackgroundColor(0x60FFFFFF);

					
				} else {
					all_layout
							.setBackgroundColor(0x80000000);
				}
				// A non-empty Photo name is decoded from that file in the app cache directory. If
				// the name is null or empty, or decoding returns null, a default drawable is
				// chosen by comparing the gender with the MAN ordinal, so any other gender value
				// gets the female image.
				if(uploadPKResultResponce.getResult().get(position+1).getPhoto()!=null&&!uploadPKResultResponce.getResult().get(position+1).getPhoto().equals("")){					
					Bitmap bitmap = BitmapFactory.decodeFile(activity.getCacheDir()+"/"+uploadPKResultResponce.getResult().get(position+1).getPhoto());
					if (bitmap != null) {
						_logoImage.setImageBitmap(bitmap);
					}else if(personGender == Utils.GenderType.MAN.ordinal()){
						_logoImage.setImageResource(R.drawable.challenger_male_in);
					}else{
						_logoImage.setImageResource(R.drawable.challenger_female_in);
					}
					}else if(personGender == Utils.GenderType.MAN.ordinal()){
						_logoImage.setImageResource(R.drawable.challenger_male_in);
					}else{
						_logoImage.setImageResource(R.drawable.challenger_female_in);
					}
			}
			else
			{
				// Index 0: the entry at userIDIndex is left out. E.g. with userIDIndex 2 and 5
				// results, rows 0 and 1 show entries 0 and 1, and rows 2 and 3 show entries 3 and
				// 4, labelled by row as 2..5.
				if(position<userIDIndex)
				{
				// Overwrites the gender read above, since this branch shows entry position rather
				// than position+1.
				personGender = uploadPKResultResponce.getResult().get(position).getGender();
			    _LogoNum.setText(""+(position+2));
			    if(!uploadPKResultResponce.getResult().get(position).getName().trim().equals("")){
			    	_name.setText(""+uploadPKResultResponce.getResult().get(position).getName());
			    }else{
			    	_name.setText("ANTA RUNNER");
			    }

				text_stepsdata.setText(uploadPKResultResponce.getResult().get(position).getSteps()+step);

				text_frequencydata.setText(uploadPKResultResponce.getResult().get(position).getStepsFreq()+fequnce);

				if (position < 2) {
					_TitleImage.setVisibility(View.VISIBLE);
				} else {
					_TitleImage.setVisibility(View.INVISIBLE);
				}
				if (userID.equals(uploadPKResultResponce.getResult().get(position)
						.get_id())) {
					all_layout
							.setBackgroundColor(0x60FFFFFF);
				} else {
					all_layout
							.setBackgroundColor(0x80000000);
				}
				if(uploadPKResultResponce.getResult().get(position).getPhoto()!=null&&!uploadPKResultResponce.getResult().get(position).getPhoto().equals("")){					
					Bitmap bitmap = BitmapFactory.decodeFile(activity.getCacheDir()+"/"+uploadPKResultResponce.getResult().get(position).getPhoto());
					if (bitmap != null) {
						_logoImage.setImageBitmap(bitmap);
					}else if(personGender == Utils.GenderType.MAN.ordinal()){
						_logoImage.setImageResource(R.drawable.challenger_male_in);
					}else{
						_logoImage.setImageResource(R.drawable.challenger_female_in);
					}
					}else if(personGender == Utils.GenderType.MAN.ordinal()){
						_logoImage.setImageResource(R.drawable.challenger_male_in);
					}else{
						_logoImage.setImageResource(R.drawable.challenger_female_in);
					}
			}
				else
				{
					// From userIDIndex onward the rows shift by one, as in the nonzero case, so
					// the gender read earlier from entry position+1 already matches.
					_LogoNum.setText(""+(position+2));
				    if(!uploadPKResultResponce.getResult().get(position+1).getName().trim().equals("")){
				    	_name.setText(""+uploadPKResultResponce.getResult().get(position+1).getName());
				    }else{
				    	_name.setText("ANTA RUNNER");
				    }

					text_stepsdata.setText(uploadPKResultResponce.getResult().get(position+1).getSteps()+step);

					text_frequencydata.setText(uploadPKResultResponce.getResult().get(position+1).getStepsFreq()+fequnce);

					if (position < 2) {
						_TitleImage.setVisibility(View.VISIBLE);
					} else {
						_TitleImage.setVisibility(View.INVISIBLE);
					}
					if (userID.equals(uploadPKResultResponce.getResult().get(position+1)
							.get_id())) {
						all_layout
								.setBackgroundColor(0x60FFFFFF);

						
					} else {
						all_layout
								.setBackgroundColor(0x80000000);
					}
					if(uploadPKResultResponce.getResult().get(position+1).getPhoto()!=null&&!uploadPKResultResponce.getResult().get(position+1).getPhoto().equals("")){					
						Bitmap bitmap = BitmapFactory.decodeFile(activity.getCacheDir()+"/"+uploadPKResultResponce.getResult().get(position+1).getPhoto());
						if (bitmap != null) {
							_logoImage.setImageBitmap(bitmap);
						}else if(personGender == Utils.GenderType.MAN.ordinal()){
							_logoImage.setImageResource(R.drawable.challenger_male_in);
						}else{
							_logoImage.setImageResource(R.drawable.challenger_female_in);
						}
						}else if(personGender == Utils.GenderType.MAN.ordinal()){
							_logoImage.setImageResource(R.drawable.challenger_male_in);
						}else{
							_logoImage.setImageResource(R.drawable.challenger_female_in);
						}
				}
			}
			return convertView;
		}
	}
