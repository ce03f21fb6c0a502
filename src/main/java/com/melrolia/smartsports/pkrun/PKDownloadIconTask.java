/*
 * Downloads a user's image by file name from the cloud service on a background thread, writes it
 * as a file under the app's cache directory, then shows that file in the given ImageView on the UI
 * thread. doInBackground returns only the saved file path, and onPostExecute decodes the image
 * again from that path. A blank name, a non-200 reply, a cancel or a missing path all end with a
 * placeholder drawable chosen by gender.
 */
package com.melrolia.smartsports.pkrun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class PKDownloadIconTask extends AsyncTask<String, String, String>{
	
	private Context mContext = null;
	private ImageView mImageView = null;
	/**
	 * Compared with Utils.GenderType.MAN.ordinal(); any other value selects the female
	 * placeholder.
	 */
	private int mGender = 0;
	
	public PKDownloadIconTask(Context context, ImageView imageview, int gender){
		mContext = context;
		mImageView = imageview;
		mGender = gender;
	}

	@Override
	protected String doInBackground(String... params) {
		// Only the first parameter is read; a null or blank name returns null, which onPostExecute
		// turns into the placeholder.
		String fileName = params[0];
		Log.v("PKDownloadIconTask", "fileName = " + fileName);
		if(fileName == null || fileName.trim().equals("")){
			return null;//header url is wrong
			
		}
		
		String path = null;
		String uri = CloudApi.BaseUri + "/files/download/" + "users/" + fileName;

		CloudApi api = new CloudApi(mContext);
		CloudResponeseData response = api.downloadImage(uri);
		// Checked after the blocking download, so a cancelled task neither decodes nor writes
		// anything to the cache.
		if(isCancelled()){
			return null;
		}
		
		if(response.getStatusCode() == 200 && response.getData() != null){
			Log.v("PKDownloadIconTask", "path = " + path);
			Log.v("PKDownloadIconTask", "bitmapName = " + response.getData().toString());

			// The reply data is an InputStream read once here, then closed; the bitmap is written
			// to the cache under fileName and recycled, since only the returned path is handed on.
			Bitmap bitMap = BitmapFactory.decodeStream((InputStream)response.getData());
			try {
				((InputStream)response.getData()).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			String filePath = Utils.saveMyBitmap(bitMap, fileName, mContext.getCacheDir().getPath());
			if(bitMap != null &&  bitMap.isRecycled() == false){
				bitMap.recycle();
			}
			return filePath;
		}
		
		return null;
	}
	
	@Override
    protected void onPostExecute(String result) {
		if (mImageView == null) {
			return;
		}
		if (isCancelled() || result == null || result.trim().equals("")) {
			if(mGender == Utils.GenderType.MAN.ordinal())
			mImageView.setImageResource(R.drawable.challenger_male_in);
			else
			mImageView.setImageResource(R.drawable.challenger_female_in);
			return;
        }
		
		Bitmap photo = BitmapFactory.decodeFile(result);
		mImageView.setImageBitmap(photo);
		
	}
}
