/*
 * Lists fixed label strings, each with an arrow icon, and highlights one selected row in teal with
 * the "on" arrow. The owning screen changes the selection through setSelectPosition and must call
 * notifyDataSetChanged to redraw.
 */
package com.melrolia.smartsports.pkrun2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.antarun.R;

	class GroundHistroyReportListAdapter2 extends BaseAdapter {
	private Activity activity;
    private String[] data;
    /**
     * Starts at 0, so the first row is highlighted until a row is tapped.
     */
    private int selectPostion=0;

    public GroundHistroyReportListAdapter2(Activity a, String[]  d) {
        activity = a;
        data=d;
        selectPostion=0;
    }
    
    public void setSelectPosition(int postion) {
        selectPostion=postion;
    }



    @Override
    public int getCount() {
        // A null or empty array gives zero rows.
        return data!=null&&data.length>0?data.length:0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are filled straight from the array in getView, so no item object is returned here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row view is reused. Only a null convertView inflates a new one.
        if (vi==null) {
            LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.groundhistroyreportlistadapter2, null);
		}
		TextView TextView1 = (TextView) vi.findViewById(R.id.data);
		ImageView buttons = (ImageView) vi.findViewById(R.id.buttons);
		if (data != null && position < data.length) {
			TextView1.setText(data[position] + "");
		}
        // Both branches set colour and icon, so a recycled row never keeps the previous row's
        // highlight.
        if(selectPostion>=0&&selectPostion==position){
        	TextView1.setTextColor(0xff059a9e);
        	buttons.setBackgroundResource(R.drawable.arrow_right_on);
		} else{
			TextView1.setTextColor(0xff000000);
			buttons.setBackgroundResource(R.drawable.arrow_right_off);
		}
		return vi;
    }
}
