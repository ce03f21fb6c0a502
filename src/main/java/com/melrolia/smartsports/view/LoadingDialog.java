package com.melrolia.smartsports.view;

import android.content.Context;

/**
 * The loading dialog of the coach screens: an AntaLoadDailog (cancel aborts the cloud call).
 */
public class LoadingDialog extends AntaLoadDailog {

	public LoadingDialog(Context context) {
		super(context);
	}

	public void showMessage(String message) {
		show(message);
	}

	public void showWithMessage(String message) {
		show(message);
	}
}
