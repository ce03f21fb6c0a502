/*
 * Previews an image file and asks whether to share it. The yes button opens ShareSelectorActivity
 * with the same path, while the no button or back ends this screen with RESULT_OK. The path
 * arrives as a string extra and is decoded on each resume, so the preview is rebuilt every time
 * the screen comes back to the foreground.
 */
package com.melrolia.smartsports.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solrovel.antarun.R;

public class SharePageActivity extends AppCompatActivity implements View.OnClickListener{
	
	/**
	 * The value stored under this key is used as a local file path and passed straight to
	 * BitmapFactory.decodeFile.
	 */
	public static final String SHARING_IMAGE_URL = "com.melrolia.smartsports.sharepage.imge.url";
	
	private Button mPositiveButton, mNegativeButton;
	private ImageView mImageView;
	private String mUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_page);
		
		initActionBar();		
		initUi();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		handleIntent();
	}
	
	private void handleIntent(){
		mUrl = getIntent().getStringExtra(SHARING_IMAGE_URL);
		// decodeFile returns null for a missing, unreadable or non-image path. In that case the
		// preview keeps whatever the layout already shows.
		Bitmap bm = BitmapFactory.decodeFile(mUrl);
		if(bm != null){
			mImageView.setImageBitmap(bm);
		}
		
	}
	
	private void initActionBar(){
		Toolbar toolbar = (Toolbar) findViewById(com.solrovel.antarun.R.id.share_page_toolbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.anta_logo_a);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	
	private void initUi(){
		mPositiveButton = (Button) findViewById(R.id.share_page_buttun_yes);
		mNegativeButton = (Button) findViewById(R.id.share_page_buttun_no);
		mImageView = (ImageView) findViewById(R.id.share_page_preview_image);
		
		mPositiveButton.setOnClickListener(this);
		mNegativeButton.setOnClickListener(this);
		mImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.share_page_buttun_yes:
			i = new Intent();
			i.setClass(this, ShareSelectorActivity.class);
			i.putExtra(ShareSelectorActivity.SHARE_IMAGE_URL, mUrl);
			// This screen stays open beneath the selector, so leaving the selector returns the
			// user to the preview.
			startActivity(i);
			break;
		case R.id.share_page_buttun_no:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed(){
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
		finish();
	}
	

}
