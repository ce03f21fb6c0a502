/*
 * Spinner-style progress dialog that touches outside it cannot dismiss. When the user cancels it,
 * it asks a new CloudApi to cancel. show(String) sets the message and shows the dialog only while
 * the owning activity is neither finishing nor destroyed.
 */
package com.melrolia.smartsports.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.melrolia.smartsports.cloud.CloudApi;

public class AntaLoadDailog extends ProgressDialog  {
	private Context mContext;
	public AntaLoadDailog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	
	public AntaLoadDailog(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		Log.v("CloudHTTPApi","init");
		mContext=context;
		
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setCanceledOnTouchOutside(false);
			setOnCancelListener(new OnCancelListener() {  
				  
				    @Override  
				    public void onCancel(DialogInterface dialog) {
				    	Log.v("CloudHTTPApi","onCancel");
				    	CloudApi ca=new CloudApi(mContext);
						ca.cancel();
				    }  
			 });  
	}
	

	
	public void show(String str){
		setMessage(str);
		// The context must be an Activity, because any other kind makes this cast throw
		// ClassCastException.
		Activity act = (Activity)mContext;
		if(!act.isFinishing()&&!act.isDestroyed()){
			show();
		}
	}
	


}
