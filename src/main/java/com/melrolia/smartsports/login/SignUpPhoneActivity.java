/*
 * Registers an account from a phone number and a password typed twice, following the same flow as
 * the email screen. The phone number is sent under the "Email" key with the PHONE sign-up type,
 * and it is saved under "USERS" and "PHONE". The click listener checks the form on the main thread
 * and runs the blocking register call on a new thread. That thread reports back through mHandler
 * as start, result, then finish messages, which handleMessage turns into a loading dialog, toasts
 * or the verification dialog. showAgreementDailog builds a sized terms dialog from an asset file.
 */
package com.melrolia.smartsports.login;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.CloudHttpApiError;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudRequestDataItem;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;

public class SignUpPhoneActivity extends AppCompatActivity implements Handler.Callback,
			View.OnClickListener{
	private static final String TAG = "SignUpPhoneActivity";
	/**
	 * The same "Email" key also carries the phone number in the register body built by
	 * sendRegisterRequest.
	 */
	private static final String USER_NAME_KEY = "Email";
	private static final String USERID_KEY = "UserId";
	private static final String PASSWORD_KEY = "Password";
	private static final String CPASSWORD_KEY = "cPassword";
	
    /**
     * What-codes for mHandler messages. handleMessage switches on these, so each value must stay
     * distinct.
     */
    private static final int NETWORK_REQUEST_START = 1;
    private static final int NETWORK_REQUEST_FINISH = 2;
    private static final int NETWORK_REQUEST_ERROR = 3;
    private static final int MSG_REGISTER_OK = 4;
    private static final int MSG_HAVE_REGISTER = 5;
    
    private SharedPreferences mSharedPreferences;
	private EditText mPhoneEditText;
	private EditText mPasswordEditText;
	private EditText mCPasswordEditText;
	private Button mSignUpButton;
	private TextView mAgreeTextView;
	private CheckBox mCheckBox;
	private TextView mPhoneZoneTextView;
	private ImageView mDailogCloseImg;
	private TextView mAgreeServerTextView;
	private TextView mAgreePrivacyPolicyTextView;

    /**
     * Created on the first start message and reused; cleared only in onDestroy.
     */
    private AntaLoadDailog mLoadingDialog = null;
    private Thread mLoginThread = null;
    private Thread mGetCodeThread = null;
    /**
     * Field-initialized during activity construction, so it binds to the main looper and all
     * messages reach handleMessage on the main thread.
     */
    private Handler mHandler = new Handler(this);
    
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				setContentView(R.layout.sign_up_phone_activity);
		mSharedPreferences = getSharedPreferences("SignUpActivity", 0); 
		mPhoneEditText = (EditText) findViewById(R.id.phone_number_edittext);
		mPasswordEditText = (EditText) findViewById(R.id.password_edittext);
		mCPasswordEditText = (EditText) findViewById(R.id.cpassword_edittext);
		mCheckBox = (CheckBox) findViewById(R.id.agree_checkbox);
		mAgreeTextView = (TextView) findViewById(R.id.phone_register_remind);
		
		
		mSignUpButton = (Button) findViewById(R.id.button_sign_up);
		
		mPhoneZoneTextView = (TextView) findViewById(R.id.phone_zone_textview);
		
		// setRemind needs mAgreeTextView, so it must run after the views are found.
		setRemind();
		initActionBar();
		
		mSignUpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order: agreement box, then letters or digits in both
				// passwords, then equality. Any failure only shows a toast and starts no thread.
				if(mCheckBox.isChecked()){
					if(Utils.isLetterOrDigit(mPasswordEditText.getText().toString().trim()) &&
							Utils.isLetterOrDigit(mCPasswordEditText.getText().toString().trim())){
						if (!mPasswordEditText.getText().toString().trim().equals(mCPasswordEditText.getText().toString().trim())) {
							showThoast(getResources().getString(R.string.sign_up_input_password_not_same));
						}else {
							// Each click that passes the checks starts a new thread and replaces
							// the reference in mLoginThread.
							mLoginThread = new Thread(new Runnable() {
								
								@Override
								public void run() {
									// One queue keeps the order, so the result message sent inside
									// sendRegisterRequest is handled after START and before FINISH
									// hides the loading dialog.
									mHandler.sendEmptyMessage(NETWORK_REQUEST_START);
									sendRegisterRequest(mPhoneEditText.getText().toString().trim(), 
											mPasswordEditText.getText().toString().trim(), 
											mCPasswordEditText.getText().toString().trim());
									mHandler.sendEmptyMessage(NETWORK_REQUEST_FINISH);
								}
							});
							mLoginThread.start();
						}
					}else {
						Toast.makeText(SignUpPhoneActivity.this, 
								   getResources().getString(R.string.home_sign_up_password_illegal_text), Toast.LENGTH_SHORT).show();
					}
				}else {
					showThoast(getResources().getString(R.string.sign_up_agree_anta_text));
				}
				
			}
		});
	}
	
	/**
	 * Runs on the worker thread and sends exactly one handler message, or none on
	 * NET_CONNECT_CANCEL. SUCCESS and SENDMAIL_ERR save the credentials and send MSG_REGISTER_OK.
	 * DATA_UN_ACT and DATA_UN_COMP send MSG_HAVE_REGISTER, and the rest send
	 * NETWORK_REQUEST_ERROR.
	 */
	protected void sendRegisterRequest(String userid, String password, String cpassword) {
        CloudApi cloudApi = new CloudApi(SignUpPhoneActivity.this);
        CloudRequestData requestData = new CloudRequestData();
        // Clearing first leaves exactly the three items added below in the list.
        requestData.getDatalist().clear();

        CloudRequestDataItem userName = new CloudRequestDataItem();
        userName.setKey(USER_NAME_KEY);
        userName.setValue(userid);
        requestData.getDatalist().add(userName);

        CloudRequestDataItem passWord = new CloudRequestDataItem();
        passWord.setKey(PASSWORD_KEY);
        passWord.setValue(password);
        requestData.getDatalist().add(passWord);

        CloudRequestDataItem cPassWord = new CloudRequestDataItem();
        cPassWord.setKey(CPASSWORD_KEY);
        cPassWord.setValue(cpassword);
        requestData.getDatalist().add(cPassWord);

        // The PHONE ordinal tells register which sign-up type this is. The email screen passes
        // EMAIL with the same three keys.
        CloudResponeseData responeseData = cloudApi.register(requestData, Utils.LoginOrSignType.PHONE.ordinal());
        if (responeseData.getStatusCode() == CloudHttpApiError.SUCCESS || responeseData.getStatusCode() == CloudHttpApiError.SENDMAIL_ERR) {
        	// Saving needs a non-blank userid. The stored values are re-read from the edit texts
        	// rather than taken from the arguments.
        	if(userid != null && !"".equals(userid.trim())){
        		Utils.setSharedPreferenceValue(SignUpPhoneActivity.this, "USERS", mPhoneEditText.getText().toString().trim());
        		Utils.setSharedPreferenceValue(SignUpPhoneActivity.this, "PHONE", mPhoneEditText.getText().toString().trim());
        		Utils.setSharedPreferenceValue(SignUpPhoneActivity.this, "PASSWORD", mPasswordEditText.getText().toString().trim());

        	}
        	mHandler.sendEmptyMessage(MSG_REGISTER_OK);
        } else if(responeseData.getStatusCode() == CloudHttpApiError.NET_CONNECT_CANCEL){
        	// no message is shown for this status
        }else {
        	if(responeseData.getStatusCode() == CloudHttpApiError.DATA_UN_ACT
        	|| responeseData.getStatusCode() == CloudHttpApiError.DATA_UN_COMP){  // user is existed
        		// obj is set, but handleMessage shows a fixed account-in-use string for this code.
        		Message msg = new Message();
        		msg.what = MSG_HAVE_REGISTER;
        		msg.obj = responeseData.getData();
        		mHandler.sendMessage(msg);
        	}else{
        		// Server data is preferred as the toast text, with the network_error string as the
        		// fallback, so obj is never null for NETWORK_REQUEST_ERROR.
        		if (responeseData.getData() != null) {
            		Message msg = new Message();
            		msg.what = NETWORK_REQUEST_ERROR;
            		msg.obj = responeseData.getData();
            		mHandler.sendMessage(msg);
        		} else {
            		Message msg = new Message();
            		msg.what = NETWORK_REQUEST_ERROR;
            		msg.obj = getResources().getString(R.string.network_error);
            		mHandler.sendMessage(msg);
        		}
        	}
        }
	}
	
	 /**
	  * Sends only the given value under USERID_KEY to resendMail. SUCCESS reopens the verification
	  * dialog through MSG_REGISTER_OK, cancel is silent, and other codes become an error toast.
	  */
	 private void getCodeAgain(String email) {
		 Log.v(TAG, "email = "+email);
	        CloudApi cloudApi = new CloudApi(SignUpPhoneActivity.this);
	        CloudRequestData requestData = new CloudRequestData();
	        requestData.getDatalist().clear();

	        CloudRequestDataItem userName = new CloudRequestDataItem();
	        userName.setKey(USERID_KEY);
	        userName.setValue(email);
	        requestData.getDatalist().add(userName);

	        CloudResponeseData responeseData = cloudApi.resendMail(requestData);
	        if (responeseData.getStatusCode() == CloudHttpApiError.SUCCESS) {
	        	mHandler.sendEmptyMessage(MSG_REGISTER_OK);
	        }else if(responeseData.getStatusCode() == CloudHttpApiError.NET_CONNECT_CANCEL){
	        	// no message is shown for this status
        	}else {
        		if (responeseData.getData() != null) {
            		Message msg = new Message();
            		msg.what = NETWORK_REQUEST_ERROR;
            		msg.obj = responeseData.getData();
            		mHandler.sendMessage(msg);
        		} else {
            		Message msg = new Message();
            		msg.what = NETWORK_REQUEST_ERROR;
            		msg.obj = getResources().getString(R.string.network_error);
            		mHandler.sendMessage(msg);
        		}
        	}
		}
		
	/**
	 * setSupportActionBar must come before getSupportActionBar, which returns the toolbar only
	 * once it is installed.
	 */
	private void initActionBar(){
		Toolbar toolbar = (Toolbar)findViewById(R.id.sign_up_toolbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.anta_logo_a);		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	
	/**
	 * Shows the one shared dialog, creating it on first use.
	 */
	private void showLoadingDailog(String msg){
		if(mLoadingDialog == null){
			mLoadingDialog = new AntaLoadDailog(this);
		}

		mLoadingDialog.show(msg);
	}
	
	private void dismissLoadingDailog(){
		if(mLoadingDialog != null){
			mLoadingDialog.dismiss();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		destroyLoadingDailog();
	}
	
	/**
	 * Also drops the reference, unlike dismissLoadingDailog, so the next show creates a fresh
	 * dialog.
	 */
	private void destroyLoadingDailog(){
		if(mLoadingDialog != null){
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}
	
	private void showThoast(String text){
		Toast.makeText(this, text,
				Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case NETWORK_REQUEST_START:
			showLoadingDailog(getResources().getString(R.string.register_loading_dailog_text));
			break;
		case NETWORK_REQUEST_FINISH:
			dismissLoadingDailog();
			break;
		case NETWORK_REQUEST_ERROR:
			// Every shown sender of this code sets a non-null obj, so toString does not see null.
			showThoast(msg.obj.toString());
			break;
		case MSG_REGISTER_OK:
			// Built with a context and a dialog style and shown with show, so it acts as a dialog.
			CheckVerificationActivity updateDialog = new CheckVerificationActivity(this, R.style.CustomDialog);
			updateDialog.show();
			break;
		case MSG_HAVE_REGISTER:
			showThoast(getResources().getString(R.string.sign_up_the_account_been_used));
			break;
		default:
			break;
		}
		// false lets the Handler's own handleMessage run as well, which does nothing for a plain
		// Handler.
		return false;
	}
	
	@Override
	public void onClick(View view) {
		// No view ids are handled; the sign-up button has its own listener.
		switch (view.getId()) {
		default:
			break;
		}
	}
	
	/**
	 * Builds a terms dialog. The close icon and the read button both only dismiss it. The title
	 * comes from the argument and the body is the named asset rendered as HTML. termsTypeString is
	 * not read.
	 */
	private void showAgreementDailog(String title, String termsTypeString, String agreementContextFileName){
		// Declared final so the two anonymous click listeners can capture it.
		final Dialog dailog = new Dialog(this, R.style.CustomDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.anta_terms_of_service, null);
		
		TextView titleTextView = (TextView) view.findViewById(R.id.anta_terms_title);
		TextView antaTermsContext = (TextView) view.findViewById(R.id.anta_terms_of_server_context_textview);
		ImageView closeImg = (ImageView) view.findViewById(R.id.anta_terms_window_close_imageview);
		closeImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dailog.dismiss();
			}
		});
		Button readFinishBtn = (Button) view.findViewById(R.id.sign_up_agree_anta_btn);
		readFinishBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dailog.dismiss();
			}
		});
		
		titleTextView.setText(title);
		// When readAssetFile returns null the body keeps whatever text the layout defines.
		String antaTermsStr = Utils.readAssetFile(SignUpPhoneActivity.this, agreementContextFileName);
		
		if(antaTermsStr != null){
			antaTermsContext.setText(Html.fromHtml(antaTermsStr));
		}
		
		// The platform requires requestWindowFeature before setContentView, so these two calls
		// cannot be swapped.
		dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dailog.setContentView(view);
		Window dialogWindow = dailog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = this.getResources().getDisplayMetrics();
		// The window is sized from the display. For example, a 1080 by 1920 screen gives 972 by
		// 1536 pixels, with fractions truncated by the int cast.
		lp.width = (int) (d.widthPixels * 0.9);
		lp.height = (int) (d.heightPixels * 0.8);
		dialogWindow.setAttributes(lp);
		dailog.show();
	}
	
	/**
	 * Shows "remind1 + space + remind2", where the clickable, colored spans cover only remind2.
	 * They are set first, and then the prefix is inserted at 0. SPAN_EXCLUSIVE_EXCLUSIVE keeps the
	 * inserted text outside them, so with a 6-character remind1 the spans shift from 0..N to
	 * 7..7+N.
	 */
	private void setRemind(){
		String provision = getResources().getString(R.string.home_login_remind2);
		SpannableStringBuilder spannableServiceString = new SpannableStringBuilder(provision);
		ClickableSpan spanService = new ClickableSpan(){

			@Override
			public void onClick(View widget) {
				Log.v(TAG, "spannableServiceString");
				// This tap opens the Utils agreement dialog, not the local showAgreementDailog.
				Utils.showAgreementDailog(SignUpPhoneActivity.this, "anta_privacy_policy_and_service.txt");
			}
			
		};
		spannableServiceString.setSpan(spanService, 0, provision.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableServiceString.setSpan(new ForegroundColorSpan(0xff40a09d), 
				0, provision.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableServiceString.setSpan(new BackgroundColorSpan(0xffe6e6e6), 
				0, provision.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableServiceString = spannableServiceString.insert(0, getResources().getString(R.string.home_login_remind1) + " ");
		mAgreeTextView.setText(spannableServiceString);
		// The ClickableSpan receives taps only when the TextView has LinkMovementMethod.
		mAgreeTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
	
	}
}
