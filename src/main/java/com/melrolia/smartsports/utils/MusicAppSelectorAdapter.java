/*
 * Feeds a list view with installed activities given as ResolveInfo entries, showing each one's
 * label and icon and marking one row as selected. The caller supplies the list through
 * setListAppInfo and moves the selection with setSelectedIndex. getView reads both every time it
 * binds a row, so the highlight follows whatever index was set last.
 */
package com.melrolia.smartsports.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.antarun.R;

import java.util.List;

public class MusicAppSelectorAdapter extends BaseAdapter{
	private List<ResolveInfo> mListApp;
	private LayoutInflater mLayoutInflater;
	/**
	 * Defaults to the first row and is never checked against the list size, so getSelectedItem
	 * needs a non-null list with more entries than this index.
	 */
	private int mSelectedIndex = 0;
	PackageManager mPackageManager;
	
	public MusicAppSelectorAdapter(Context context){
		mLayoutInflater = LayoutInflater.from(context);
		mPackageManager = context.getPackageManager();
	}
	
	public void setListAppInfo(List<ResolveInfo> listAppInfo){
		mListApp = listAppInfo;
	}
	
	public List<ResolveInfo> getListAppInfo(){
		return mListApp;
	}
	
	/**
	 * Only stores the index. Rows already on screen keep their old highlight until the list binds
	 * them again, for example after notifyDataSetChanged.
	 */
	public void setSelectedIndex(int index){
		mSelectedIndex = index;
	}
	
	public ResolveInfo getSelectedItem(){
		return mListApp.get(mSelectedIndex);
	}
	
	public int getSelectedIndex(){
		return mSelectedIndex;
	}
	
	@Override
	public int getCount() {
		return mListApp == null ? 0 : mListApp.size();
	}

	@Override
	public Object getItem(int position) {
		return mListApp == null ? null : mListApp.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppHolder holder;
		// A recycled row carries its AppHolder in the view tag, so the three findViewById lookups
		// run once per inflated row rather than on every bind.
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.dialog_music_app_list_item, null); 
			holder = new AppHolder();
			holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.appName = (TextView) convertView.findViewById(R.id.app_name);
			holder.appBg = convertView.findViewById(R.id.app_bg);
			
			convertView.setTag(holder);
		}else{
			holder = (AppHolder) convertView.getTag();
		}
		
		ResolveInfo itemInfo = (ResolveInfo) getItem(position);
		holder.appName.setText(itemInfo.loadLabel(mPackageManager).toString());
		holder.appIcon.setImageDrawable(itemInfo.loadIcon(mPackageManager));
		
		// The background is set on every bind because a recycled row may still have the opaque
		// white of an earlier selected position. Every other row is made fully transparent.
		if(mSelectedIndex == position){
			holder.appBg.setBackgroundColor(0xFFFFFFFF);
		}else{
			holder.appBg.setBackgroundColor(0x00000000);
		}
		
		return convertView;
	}
	
	class AppHolder{
		ImageView appIcon;
		TextView appName;
		View appBg;
	}

}
