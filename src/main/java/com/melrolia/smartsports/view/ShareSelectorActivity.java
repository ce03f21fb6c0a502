package com.melrolia.smartsports.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudRequestDataItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareSelectorActivity extends Activity implements View.OnClickListener {

	public static final String SHARE_IMAGE_URL = "com.melrolia.smartsports.view.shareselector.image.url";

	private static final String PACKAGE_NAME_WEIBO = "com.sina.weibo";
	/**
	 * Matched as a suffix rather than as a full name. The class actually found at runtime is
	 * therefore kept in mWeiboClssName and used for the share intent.
	 */
	private static final String CLASS_NAME_WEIBO_SUFFIX = "ComposerDispatchActivity";

	private static final String PACKAGE_NAME_WECHAT = "com.tencent.mm";
	private static final String CLASS_NAME_WECHAT = "com.tencent.mm.ui.tools.ShareImgUI";
	private static final String CLASS_NAME_WECHAT_MOMENTS = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

	private static final String PACKAGE_NAME_QZONE = "com.qzone";
	private static final String CLASS_NAME_QZONE = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";

	private static final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";
	private static final String CLASS_NAME_QQ = "com.tencent.mobileqq.activity.JumpActivity";

	private ImageButton mWeiboBtn, mWechatBtn, mWechatMomentsBtn, mQzoneBtn,
			mQQBtn;
	private View mBlankView;
	private TextView mHintText;
	private View mButtonBar;

	/**
	 * Set only when setupShareButton finds a matching activity, and null otherwise.
	 */
	private String mWeiboClssName;

	private String mUrl;
	private PackageManager mPackageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_selector);

		mPackageManager = getPackageManager();
		mUrl = getIntent().getStringExtra(SHARE_IMAGE_URL);

		initUi();
		setupShareButton();

	}
	
	private void initUi(){
		mBlankView = findViewById(R.id.share_selector_blank);
		mButtonBar = findViewById(R.id.share_selector_button_bar);
		mHintText = (TextView)findViewById(R.id.share_selector_hint_text);
		mQQBtn = (ImageButton) findViewById(R.id.share_selector_qq);
		mWeiboBtn = (ImageButton) findViewById(R.id.share_selector_weibo);
		mWechatBtn = (ImageButton) findViewById(R.id.share_selector_wechat);
		mQzoneBtn = (ImageButton) findViewById(R.id.share_selector_qzone);
		mWechatMomentsBtn = (ImageButton) findViewById(R.id.share_selector_wechat_moments);

		mQQBtn.setOnClickListener(this);
		mWeiboBtn.setOnClickListener(this);
		mWechatBtn.setOnClickListener(this);
		mQzoneBtn.setOnClickListener(this);
		mWechatMomentsBtn.setOnClickListener(this);
		mBlankView.setOnClickListener(this);
	}
	
	private void setupShareButton() {

		List<ResolveInfo> shareAppList = getShareTargets();
		Drawable iconDrawable;
		String packageName;
		String className;
		// Counts matches only to choose between the buttons and the hint. For example, a device
		// offering just the CLASS_NAME_WECHAT and CLASS_NAME_WECHAT_MOMENTS activities gives 2 and
		// keeps the button bar.
		int foundTarget = 0;

		for (ResolveInfo ai : shareAppList) {

			packageName = ai.activityInfo.packageName;
			className = ai.activityInfo.name;

			// The else-if chain gives each ResolveInfo at most one button. The two
			// PACKAGE_NAME_WECHAT branches are told apart only by their exact class name.
			if (packageName.equals(PACKAGE_NAME_WEIBO)
					&& className.endsWith(CLASS_NAME_WEIBO_SUFFIX)) {

				mWeiboClssName = className;
				iconDrawable = ai.activityInfo.loadIcon(mPackageManager);
				mWeiboBtn.setImageDrawable(iconDrawable);
				mWeiboBtn.setVisibility(View.VISIBLE);
				foundTarget++;

			} else if (packageName.equals(PACKAGE_NAME_WECHAT) 
					&& className.equals(CLASS_NAME_WECHAT)) {

				iconDrawable = ai.activityInfo.loadIcon(mPackageManager);
				mWechatBtn.setImageDrawable(iconDrawable);
				mWechatBtn.setVisibility(View.VISIBLE);
				foundTarget++;

			} else if (packageName.equals(PACKAGE_NAME_WECHAT)
					&& className.equals(CLASS_NAME_WECHAT_MOMENTS)) {

				iconDrawable = ai.activityInfo.loadIcon(mPackageManager);
				mWechatMomentsBtn.setImageDrawable(iconDrawable);
				mWechatMomentsBtn.setVisibility(View.VISIBLE);
				foundTarget++;

			} else if (packageName.equals(PACKAGE_NAME_QZONE)
					&& className.equals(CLASS_NAME_QZONE)) {

				iconDrawable = ai.activityInfo.loadIcon(mPackageManager);
				mQzoneBtn.setImageDrawable(iconDrawable);
				mQzoneBtn.setVisibility(View.VISIBLE);
				foundTarget++;

			} else if (packageName.equals(PACKAGE_NAME_QQ)
					&& className.equals(CLASS_NAME_QQ)) {

				iconDrawable = ai.activityInfo.loadIcon(mPackageManager);
				mQQBtn.setImageDrawable(iconDrawable);
				mQQBtn.setVisibility(View.VISIBLE);
				foundTarget++;
			}
		}
		
		if(foundTarget == 0){
			mButtonBar.setVisibility(View.GONE);
			mHintText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.share_selector_weibo:
			// finish comes last, after the share intent has been started and the report thread
			// launched.
			share(mUrl, PACKAGE_NAME_WEIBO, mWeiboClssName);
			report2Server("weibo");
			finish();
			break;

		case R.id.share_selector_wechat:
			share(mUrl, PACKAGE_NAME_WECHAT, CLASS_NAME_WECHAT);
			report2Server("wechat");
			finish();
			break;

		case R.id.share_selector_wechat_moments:
			share(mUrl, PACKAGE_NAME_WECHAT, CLASS_NAME_WECHAT_MOMENTS);
			// Both PACKAGE_NAME_WECHAT targets report the same value, and the two targets below
			// both report "qq". The server therefore receives three distinct values across five
			// buttons.
			report2Server("wechat");
			finish();
			break;

		case R.id.share_selector_qzone:
			share(mUrl, PACKAGE_NAME_QZONE, CLASS_NAME_QZONE);
			report2Server("qq");
			finish();
			break;

		case R.id.share_selector_qq:
			share(mUrl, PACKAGE_NAME_QQ, CLASS_NAME_QQ);
			report2Server("qq");
			finish();
			break;
			
		case R.id.share_selector_blank:
			finish();
			break;

		default:
			break;
		}
	}

	private List<ResolveInfo> getShareTargets() {
		List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
		// Action, category and type match the intent that share builds, so buttons appear only for
		// activities that declared they accept such a send.
		Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
		shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
		shareIntent.setType("image/*");
		// The package manager's result replaces the empty list created above. Each entry is logged
		// as package---class.
		mApps = mPackageManager.queryIntentActivities(shareIntent, 0);
		for(ResolveInfo i : mApps){
			Log.e("info", i.activityInfo.packageName+"---"+i.activityInfo.name);
		}
		return mApps;
	}
	
	private void share(String path, String packageName, String className){
		// With a missing path every share button does nothing here. onClick still sends the report
		// and finishes the screen.
		if(path == null || path.isEmpty()){
			return;
		}
		
		Intent sharingIntent = new Intent();
		sharingIntent.setType("image/*");
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_STREAM,  Uri.fromFile(new File(path)));  

		// setClassName makes the intent explicit, so no chooser appears and the named activity
		// receives the file directly.
		sharingIntent.setClassName(packageName, className);
		startActivity(sharingIntent); 
	}
	
	private void report2Server(final Object value) {
		// Runs on a new thread so the request built below stays off the UI thread. The result of
		// sharedToSocialNetwork is not read.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CloudApi cloudApi = new CloudApi(ShareSelectorActivity.this);
				CloudRequestData datadata = new CloudRequestData();
				// The list is emptied before the single item is added, so the request carries only
				// the sharedto entry with the given value.
				datadata.getDatalist().clear();
				CloudRequestDataItem item = new CloudRequestDataItem();
				item.setKey("sharedto");
				item.setValue(value);
				datadata.getDatalist().add(item);
				cloudApi.sharedToSocialNetwork(datadata);
			}
		}).start();
	}

}
