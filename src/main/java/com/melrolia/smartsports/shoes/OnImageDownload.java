/*
 * Declares a callback that receives a downloaded bitmap with its file name and image view.
 */
package com.melrolia.smartsports.shoes;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 下载图片接口
 * 
 */
public interface OnImageDownload {
	public void onDownloadSucc(Bitmap bitmap, String fielname,ImageView mImageView);
}
