/*
 * A dialog for entering a verification code, followed by a login with stored credentials. onCreate
 * sizes the window, reads the user id and password from shared preferences, and wires the two
 * buttons. Each button starts a worker thread that brackets one network call with START and FINISH
 * messages. All results flow back through mHandler to handleMessage, which shows the loading
 * dialog and toasts. A successful code check in handleMessage starts a second thread that runs
 * loginRequest. A successful login opens UpdateProfileActivity, dismisses this dialog and finishes
 * the host, so the context must be an Activity.
 */
package com.melrolia.smartsports.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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

public class CheckVerificationActivity extends Dialog implements
        Handler.Callback, View.OnClickListener {

    /**
     * Request key for the password item sent by loginRequest.
     */
    private static final String PASSWORD_KEY = "Password";
    /**
     * Request key under which the user id goes out in both the resend request and the login
     * request.
     */
    private static final String USER_NAME_KEY = "UserId";
    private static final String TAG = "CheckVerificationActivity";
    private static final String USERID_KEY = "UserId";
    private ImageView mImageView;
    private TextView mTitileTextView;
    private TextView mPromptTitleTextView;
    private Button mGetCodeButton;
    private Button mOKButton;
    private EditText mCodeEditText;
    private TextView mGetCodeAgainTextView;
    private Context mContext;
    private AntaLoadDailog mLoadingDialog = null;
    private Dialog mDialog;
    private Thread mLoginThread = null;
    private Thread mGetCodeThread = null;
    private String mVerificationCode;
    /**
     * Message codes dispatched in handleMessage. START and FINISH wrap every background request to
     * show and then hide the loading dialog.
     */
    private static final int MSG_NETWORK_REQUEST_START = 1;
    private static final int MSG_NETWORK_REQUEST_FINISH = 2;
    private static final int MSG_NETWORK_REQUEST_ERROR = 3;
    private static final int MSG_GET_CODE_SUCCESS = 4;
    private static final int MSG_CHECK_VERIFICATION_SUCCESS = 5;
    private static final int MSG_CHECK_VERIFICATION_FALSE = 6;
    private static final int MSG_SERVER_ERROR = 7;
    /**
     * Handler(this) binds to the looper of the thread that builds the dialog. Messages sent from
     * worker threads are therefore handled on that thread. Building the dialog on a thread without
     * a looper throws.
     */
    private Handler mHandler = new Handler(this);
    /**
     * Filled in onCreate from shared preferences. They fall back to the empty string when nothing
     * is stored.
     */
    private String mUserID = null;
    private String mPassword = null;

    /**
     * The context is cast to Activity in onCreate and loginRequest, so it must be an Activity.
     */
    public CheckVerificationActivity(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public CheckVerificationActivity(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; once content is set the window
        // rejects the feature request and throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.check_verification_activity);
        initUI();
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        Display d = ((Activity) mContext).getWindowManager()
                .getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Sizes come from the current display and are truncated to int. For example, a 1080×1920
        // screen gives a height of 960 and a width of 972.
        p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p);
        // Touches outside the dialog do not close it, so the user leaves only through the dialog's
        // own actions.
        this.setCanceledOnTouchOutside(false);
        mUserID = Utils.getSharedPreferenceStringValue(mContext,
                "USERS", "");
        mPassword = Utils.getSharedPreferenceStringValue(mContext,
                "PASSWORD", "");
        mGetCodeAgainTextView = (TextView) findViewById(R.id.check_verification_acticity_get_code_again_textview);
        mCodeEditText = (EditText) findViewById(R.id.code_edittext);
        mGetCodeButton = (Button) findViewById(R.id.get_verification_btn);
        mGetCodeButton.setOnClickListener(this);
        mOKButton = (Button) findViewById(R.id.button_check_verification);
        mOKButton.setOnClickListener(this);
    }

    /**
     * Picks the icon and title from the host screen. The sign-up screens read SIGNUP_TYPE and the
     * login screen reads LOGIN_TYPE. The default -1 matches no enum ordinal, since ordinals start
     * at 0, so when nothing is stored the layout's own image and text stay.
     */
    private void initUI() {
        mImageView = (ImageView) findViewById(R.id.check_verification_dailog_imageview);
        mTitileTextView = (TextView) findViewById(R.id.check_verification_acticity_title_textview);
        mPromptTitleTextView = (TextView) findViewById(R.id.check_verification_acticity_get_code_again_textview);
        Log.v(TAG, "Utils.getSharedPreferenceIntValue(mContext, Utils.SIGNUP_TYPE, -1) = "
                + Utils.getSharedPreferenceIntValue(mContext, "SIGNUP_TYPE", -1));
        Log.v(TAG, "Utils.getSharedPreferenceIntValue(mContext, Utils.LOGIN_TYPE, -1) = "
                + Utils.getSharedPreferenceIntValue(mContext, "LOGIN_TYPE", -1));
        if (mContext instanceof SignUpEmailActivity
                || mContext instanceof SignUpPhoneActivity) {
            Log.v(TAG, "Utils.SignUpPhoneActivity");
            if (Utils.getSharedPreferenceIntValue(mContext, "SIGNUP_TYPE", -1) == Utils.LoginOrSignType.EMAIL
                    .ordinal()) {
                mImageView.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.popup_icon_mail));
                mTitileTextView
                        .setText(mContext
                                .getResources()
                                .getString(
                                        R.string.sign_up_email_verification_getverification));
            } else if (Utils.getSharedPreferenceIntValue(mContext,
                    "SIGNUP_TYPE", -1) == Utils.LoginOrSignType.PHONE
                    .ordinal()) {
                mImageView.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.popup_icon_mobile));
                mTitileTextView
                        .setText(mContext
                                .getResources()
                                .getString(
                                        R.string.sign_up_phone_verification_getverification));
            }
        } else if (mContext instanceof LoginActivity) {
            Log.v(TAG, "Utils.LoginActivity");
            if (Utils.getSharedPreferenceIntValue(mContext, "LOGIN_TYPE", -1)
                    == Utils.LoginOrSignType.EMAIL.ordinal()) {
                mImageView.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.popup_icon_mail));
                mTitileTextView
                        .setText(mContext
                                .getResources()
                                .getString(
                                        R.string.sign_up_email_verification_getverification));
            } else if (Utils.getSharedPreferenceIntValue(mContext,
                    "LOGIN_TYPE", -1) == Utils.LoginOrSignType.PHONE
                    .ordinal()) {
                mImageView.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.popup_icon_mobile));
                mTitileTextView
                        .setText(mContext
                                .getResources()
                                .getString(
                                        R.string.sign_up_phone_verification_getverification));
            }
        }
    }

    /**
     * The confirm button closes this verification dialog itself. The cancel button closes only the
     * confirmation and leaves verification open.
     */
    private void showBackDialog() {
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(
                        mContext.getResources().getString(
                                R.string.logout_prompt_dailog_title))
                .setMessage(
                        mContext.getResources().getString(
                                R.string.check_verification_back_dailog_message))
                .setPositiveButton(
                        mContext.getResources().getString(
                                R.string.logout_prompt_dailog_ok_btn),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                CheckVerificationActivity.this.dismiss();
                            }
                        })
                .setNegativeButton(
                        mContext.getResources().getString(
                                R.string.logout_prompt_dailog_cancel_btn),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                mDialog.dismiss();
                            }
                        }).create();
        mDialog.show();
    }

    /**
     * The loading dialog is created once, on first use, and reused for later requests.
     */
    private void showLoadingDailog(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new AntaLoadDailog(mContext);
        }
        mLoadingDialog.show(msg);
    }

    private void dismissLoadingDailog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Unlike dismissLoadingDailog, this also drops the reference, so the next showLoadingDailog
     * builds a fresh loading dialog.
     */
    private void destroyLoadingDailog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    private void showThoast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on a worker thread and reports only through mHandler. SUCCESS leads to the follow-up
     * login. DATA_UN_ACT, UN_AUTH and BAD_REQ are treated as a wrong code. NET_CONNECT_CANCEL is
     * ignored. Any other status posts a server error only when the response carries data;
     * otherwise nothing is reported beyond the FINISH message.
     */
    private void checkVerification(String userid, String code) {
        Log.v(TAG, "userid = " + userid);
        Log.v(TAG, "code received");
        CloudApi cloudApi = new CloudApi(mContext);
        CloudResponeseData responeseData = cloudApi.checkVerification(userid,
                code);
        if (responeseData.getStatusCode() == CloudHttpApiError.SUCCESS) {
            mHandler.sendEmptyMessage(MSG_CHECK_VERIFICATION_SUCCESS);
        } else if (responeseData.getStatusCode() == CloudHttpApiError.NET_CONNECT_CANCEL) {
        } else if (responeseData.getStatusCode() == CloudHttpApiError.DATA_UN_ACT || responeseData.getStatusCode() == CloudHttpApiError.UN_AUTH || responeseData.getStatusCode()==CloudHttpApiError.BAD_REQ) {
            Message msg = new Message();
            msg.what = MSG_CHECK_VERIFICATION_FALSE;
            msg.obj = responeseData.getData();
            mHandler.sendMessage(msg);
        } else {
            if (responeseData.getData() != null) {
                Message msg = new Message();
                msg.what = MSG_SERVER_ERROR;
                msg.obj = responeseData.getData();
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Although the parameter is named email, the caller passes mUserID. It goes out as a single
     * UserId item to resendMail. Failures always post a toast text: the server's data if present,
     * otherwise the generic network_error string.
     */
    private void getCodeAgain(String email) {
        Log.v(TAG, "email = " + email);
        CloudApi cloudApi = new CloudApi(mContext);
        CloudRequestData data = new CloudRequestData();
        data.getDatalist().clear();
        CloudRequestDataItem item = new CloudRequestDataItem();
        item.setKey(USER_NAME_KEY);
        item.setValue(email);
        data.getDatalist().add(item);
        CloudResponeseData responeseData = cloudApi.resendMail(data);
        if (responeseData.getStatusCode() == CloudHttpApiError.SUCCESS) {
            mHandler.sendEmptyMessage(MSG_GET_CODE_SUCCESS);
        } else if (responeseData.getStatusCode() == CloudHttpApiError.NET_CONNECT_CANCEL) {

        } else {
            if (responeseData.getData() != null) {
                Message msg = new Message();
                msg.what = MSG_NETWORK_REQUEST_ERROR;
                msg.obj = responeseData.getData();
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = MSG_NETWORK_REQUEST_ERROR;
                msg.obj = mContext.getResources().getString(
                        R.string.network_error);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Returning false lets the Handler's own handleMessage run afterwards, which does nothing for
     * a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_NETWORK_REQUEST_START:
                showLoadingDailog(mContext
                        .getResources()
                        .getString(R.string.check_verification_loading_dailog_text));
                break;
            case MSG_NETWORK_REQUEST_FINISH:
                dismissLoadingDailog();
                break;
            case MSG_NETWORK_REQUEST_ERROR:
                // msg.obj is either response data from the server or the network_error string, and
                // toString turns either into the toast text.
                showThoast(msg.obj.toString());
                break;
            case MSG_GET_CODE_SUCCESS:
                // The toast is chosen by SIGNUP_TYPE alone, even when the host is the login
                // screen. If neither type matches, the successful resend shows no toast.
                if (Utils.getSharedPreferenceIntValue(mContext, "SIGNUP_TYPE", -1)
                        == Utils.LoginOrSignType.EMAIL.ordinal()) {
                    showThoast(mContext
                            .getResources()
                            .getString(
                                    R.string.home_signup_check_code_in_email));
                } else if (Utils.getSharedPreferenceIntValue(mContext,
                        "SIGNUP_TYPE", -1) == Utils.LoginOrSignType.PHONE
                        .ordinal()) {
                    showThoast(mContext
                            .getResources()
                            .getString(
                                    R.string.home_signup_check_code_in_phone));
                }
                break;
            case MSG_CHECK_VERIFICATION_SUCCESS:
                showThoast(mContext
                        .getResources()
                        .getString(
                                R.string.check_verification_ok_message));
                // Starts the login straight away with the stored id and password. The new thread
                // replaces the mLoginThread reference left by the code check.
                mLoginThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_START);
                        loginRequest(mUserID, mPassword);
                        mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_FINISH);
                    }
                });
                mLoginThread.start();
                break;
            case MSG_CHECK_VERIFICATION_FALSE:
                showThoast(mContext.getResources().getString(R.string.check_verification_error));
                break;
            case MSG_SERVER_ERROR:
                showThoast(mContext.getResources().getString(R.string.check_verification_server_error));
                break;
        }
        return false;
    }

    /**
     * Sends the user id and password as two request items. Utils.getLoginTypeByName derives the
     * login type from the user name.
     */
    private void loginRequest(String email, String password) {

        CloudApi cloudApi = new CloudApi(mContext);
        CloudRequestData data = new CloudRequestData();
        data.getDatalist().clear();

        CloudRequestDataItem item = new CloudRequestDataItem();
        item.setKey(USER_NAME_KEY);
        item.setValue(email);
        data.getDatalist().add(item);

        CloudRequestDataItem item2 = new CloudRequestDataItem();
        item2.setKey(PASSWORD_KEY);
        item2.setValue(password);
        data.getDatalist().add(item2);

        CloudResponeseData responeseData = cloudApi.login(data,
                Utils.getLoginTypeByName(email));
        // DATA_UN_COMP is handled like SUCCESS. Both open UpdateProfileActivity with isSigned set
        // to true, then close this dialog and finish the host Activity.
        if (responeseData.getStatusCode() == CloudHttpApiError.SUCCESS || responeseData.getStatusCode() == CloudHttpApiError.DATA_UN_COMP) {
            Intent intent = new Intent();
            intent.setClass(mContext, UpdateProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isSigned", true);
            intent.putExtras(bundle);
            ((Activity) mContext).startActivity(intent);
            dismiss();
            ((Activity) mContext).finish();
        } else if (responeseData.getStatusCode() == CloudHttpApiError.NET_CONNECT_CANCEL) {

        } else {
            if (responeseData.getData() != null) {
                Message msg = new Message();
                msg.what = MSG_NETWORK_REQUEST_ERROR;
                msg.obj = responeseData.getData();
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = MSG_NETWORK_REQUEST_ERROR;
                msg.obj = mContext.getResources().getString(
                        R.string.network_error);
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title changes to the resend text only for a matching SIGNUP_TYPE. The request
            // thread starts in every case.
            case R.id.get_verification_btn:
                if (Utils.getSharedPreferenceIntValue(mContext, "SIGNUP_TYPE",
                        -1) == Utils.LoginOrSignType.EMAIL.ordinal()) {
                    mTitileTextView
                            .setText(mContext
                                    .getResources()
                                    .getString(
                                            R.string.sign_up_email_verification_getverification_again));
                    mTitileTextView.setTextColor(0xffeb1e79);
                } else if (Utils.getSharedPreferenceIntValue(mContext,
                        "SIGNUP_TYPE", -1) == Utils.LoginOrSignType.PHONE
                        .ordinal()) {
                    mTitileTextView
                            .setText(mContext
                                    .getResources()
                                    .getString(
                                            R.string.sign_up_phone_verification_getverification_again));
                    mTitileTextView.setTextColor(0xffeb1e79);
                }
                mGetCodeThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_START);
                        getCodeAgain(mUserID);
                        mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_FINISH);
                    }
                });
                mGetCodeThread.start();
                break;
            case R.id.button_check_verification:
                mVerificationCode = mCodeEditText.getText().toString();
                // An empty or whitespace-only code returns before any request is made. The code is
                // kept in a field so that the worker thread's runnable can read it.
                if ((mVerificationCode == null) || "".equals(mVerificationCode.trim())) {
                    return;
                }
                mLoginThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_START);
                        checkVerification(mUserID, mVerificationCode);
                        mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_FINISH);
                    }
                });
                mLoginThread.start();
                break;
            default:
                break;
        }
    }
}
