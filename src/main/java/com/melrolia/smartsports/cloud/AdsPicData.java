/*
 * Pairs a URL string with a Bitmap in one mutable holder, set through the constructor or the
 * matching setters.
 */
package com.melrolia.smartsports.cloud;

import android.graphics.Bitmap;

public class AdsPicData {
	private String mUrl;
	private Bitmap mPic;
	public AdsPicData(String url, Bitmap pic) {
		this.mUrl = url;
		this.mPic = pic;
	}
	public String getmUrl() {
		return mUrl;
	}
	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}
	public Bitmap getmPic() {
		return mPic;
	}
	public void setmPic(Bitmap mPic) {
		this.mPic = mPic;
	}
}
