/*
 * Supplies AlertDialog list rows built from int pairs. addAll appends pairs and refreshes the
 * list, and getView turns the pair at a position into one TextView with the drawable at its left
 * and the string beside it.
 */
package com.melrolia.smartsports.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List rows of an icon and a text, for AlertDialog.Builder.setAdapter. Each row is given as
 * {drawable id, string id}.
 */
public class DialogAdapter extends BaseAdapter {
	private Context mContext;
	private List<int[]> mItems = new ArrayList<int[]>();

	public DialogAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Appends to any rows already added rather than replacing them.
	 */
	public void addAll(int[][] items) {
		for (int[] item : items) {
			mItems.add(item);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		// A recycled row already has its padding and text size, so only new views are set up; 16
		// dp becomes 32 px at density 2.
		if (view == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			int padding = (int) (16 * density);
			view = new TextView(mContext);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setPadding(padding, padding, padding, padding);
			view.setCompoundDrawablePadding(padding);
			view.setTextSize(16);
		}
		int[] item = mItems.get(position);
		view.setCompoundDrawablesWithIntrinsicBounds(item[0], 0, 0, 0);
		view.setText(item[1]);
		return view;
	}
}
