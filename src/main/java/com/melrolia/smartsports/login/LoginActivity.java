/*
 * Runs the sign-in screen: it checks the typed account and password, then calls the cloud login on
 * a worker thread and stores the results through the content provider and shared preferences. The
 * forgot-password flow and the resend-verification flow follow the same pattern, each on its own
 * thread. Worker threads never touch dialogs directly. They post numbered messages to mHandler,
 * and handleMessage on the main thread shows or hides the loading dialog, toasts errors and opens
 * result dialogs. A successful login saves the credentials, resets local shoe data if the user
 * changed, downloads the profile and shoes, then opens the main activity and finishes this task's
 * activities.
 */
package com.melrolia.smartsports.login;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.cloud.CloudHttpApiError;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudRequestDataItem;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.UserShoesDataItem;
import com.melrolia.smartsports.cloud.getUsersResponseData;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.provider.SportsProviderContract.MyShoesTable;
import com.melrolia.smartsports.provider.SportsProviderContract.ProfileTable;
import com.melrolia.smartsports.provider.SportsProviderContract.VersionTable;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import static com.melrolia.smartsports.cloud.CloudApi.BaseUri;
import static com.melrolia.smartsports.provider.SportsProviderContract.URI_MYSHOES;
import static com.melrolia.smartsports.provider.SportsProviderContract.URI_PROFILE;
import static com.melrolia.smartsports.provider.SportsProviderContract.URI_VERSION;

/**
 * Implements Handler.Callback so that messages posted from request threads are handled in
 * handleMessage on the thread that owns mHandler.
 */
public class LoginActivity extends AppCompatActivity implements Handler.Callback {
	private static final String TAG = "LoginActivity";
    /**
     * Message "what" codes switched on in handleMessage. They must stay distinct, or one message
     * would run another's branch.
     */
    private static final int NETWORK_REQUEST_START = 1;
    private static final int NETWORK_REQUEST_FINISH = 2;
    private static final int NETWORK_REQUEST_ERROR = 3;
    private static final int MSG_GET_PW_SUCESS = 4;
    private static final int MSG_GET_VERIFICATION_OK = 5;
    private static final int MSG_LOGIN_PARAM_ERROR = 6;
    private static final int NETWORK_GET_USER_INFO_REQUEST_START = 7;
    private static final int MSG_READ_USER_INFO_FROM_DB_SUCCESS = 8;
    private static final int MSG_GET_PASSWORD_START = 9;

    /**
     * Created lazily and reused for every request. A dismissed instance is kept until onDestroy
     * drops it.
     */
    private AntaLoadDailog mLoadingDialog = null;
    /**
     * Holds whichever forgot-password dialog was built last, either the input dialog or the
     * success dialog, because both builders assign this same field.
     */
    private AlertDialog mForgetPwDailog = null;
    private TextView mForgetPwDailogTitleTextView = null;
    private SharedPreferences mSharedPreferences;
    private EditText mUsername;
    private EditText mPassword;
    private TextView mForgetPwTextView;
    private Button mButtonLogIn;

    /**
     * Copied from the edit fields on the UI thread before the login thread starts. The worker then
     * reads these values in loginRequest and saveVersion2DB.
     */
    private String mProfileName;
    private String mPasswordText;
    private Thread mLoginThread = null;
    private Thread mGetPwThread = null;
    /**
     * Built in a field initializer during activity construction, so it binds to the main looper.
     * That is why worker threads can safely post UI work through it.
     */
    private Handler mHandler = new Handler(this);

    /**
     * Set by startGetCodeAgainThread. onDestroy interrupts it together with the login and password
     * threads.
     */
    private Thread mGetCodeThread = null;

    /**
     * Name of the private preference file that saveEmailAndPw2SP writes "email" and "password"
     * into.
     */
    public static final String SPNAME = "LoginActivity";
    public static final String USER_NAME_KEY = "UserId";
    /**
     * Key of the account item in the login and resend-mail requests. It has the same text as the
     * public USER_NAME_KEY.
     */
    private static final String USERID_KEY = "UserId";
    private static final String PASSWORD_KEY = "Password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        initActionBar();
        mSharedPreferences = getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
        mForgetPwTextView = (TextView) findViewById(R.id.forget_password_remind);
        mUsername = (EditText) findViewById(R.id.username_edittext);
        mPassword = (EditText) findViewById(R.id.password_edittext);
        mButtonLogIn = (Button) findViewById(R.id.login_btn);

        // Prefills the account field from the value Utils keeps under "USERS", or leaves it empty
        // when nothing is stored.
        mUsername.setText(Utils.getSharedPreferenceStringValue(this, "USERS", ""));

        // setFlags replaces the paint's whole flag set with the underline flag, so the
        // forgot-password text is drawn as an underlined link.
        mForgetPwTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mForgetPwTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = mUsername.getText().toString();
                // A non-blank account field skips the input dialog and requests the reset for that
                // account straight away. Otherwise the user is asked to type an account first.
                if (userName != null && !"".equals(userName.trim())) {
                    getPassword(userName);
                } else {
                    showInputUserIdDailog();
                }
            }
        });

        mButtonLogIn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before any check, so the toast or loading dialog is not
                // covered. When offline, only a toast is shown and no thread is started.
                hideIME();
                if(!Utils.isNetworkAvailable(LoginActivity.this)) {
                    Toast.makeText(LoginActivity.this,getString(R.string.network_disconnected_str),Toast.LENGTH_SHORT).show();
                }
                else {
                    mProfileName = mUsername.getText().toString();
                    mPasswordText = mPassword.getText().toString();
                    // The blank check uses trimmed text, but the untrimmed values stay in
                    // mProfileName and mPasswordText and are what get sent and compared later.
                    if (mProfileName != null && !"".equals(mProfileName.trim())
                            && mPasswordText != null && !"".equals(mPasswordText.trim())) {
                        // demo accounts keep their name for the race pictures and log in at the server like any other
                        if (mProfileName.trim().equals("Jay") || mProfileName.trim().equals("John")) {
                            Utils.setSharedPreferenceValue(LoginActivity.this, "demo_user_name", mProfileName);
                        }
                        // START shows the loading dialog and FINISH dismisses it. Messages sent
                        // from one thread without delay queue in order, so any error toast that
                        // loginRequest posts is handled before FINISH.
                        mLoginThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(NETWORK_REQUEST_START);
                                loginRequest(mProfileName, mPasswordText);
                                mHandler.sendEmptyMessage(NETWORK_REQUEST_FINISH);
                            }
                        });
                        mLoginThread.start();

                        return;
                    } else {
                        showThoast(getString(R.string.login_username_password_is_null_text));
                    }
                }
            }
        });


    }

    private void initActionBar(){
        // Uses the layout toolbar as the action bar, showing the logo with no title text.
        Toolbar toolbar = (Toolbar) findViewById(R.id.login_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Focuses each field in turn and hides the soft keyboard using that field's window token.
     */
    private void hideIME() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        mUsername.requestFocus();
        imm.hideSoftInputFromWindow(mUsername.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mPassword.requestFocus();
        imm.hideSoftInputFromWindow(mPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Lets the user type an account for a password reset. The dialog stays open after OK; the
     * MSG_GET_PW_SUCESS handler dismisses it once the server accepts the request.
     */
    private void showInputUserIdDailog() {
        View view = LayoutInflater.from(this).inflate(R.layout.login_forget_password_input_userid_dailog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        mForgetPwDailog = builder.create();
        Window window = mForgetPwDailog.getWindow();
        window.setGravity(Gravity.CENTER);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // The window is sized from the display: a 1080x1920 screen gives 1080*0.9 = 972 pixels
        // wide and 1920*0.5 = 960 high.
        p.height = (int) (d.getHeight() * 0.5);
        p.width = (int) (d.getWidth() * 0.9);
        window.setAttributes(p);
        // Touching outside the dialog does not close it, so an account that is being typed is not
        // lost by accident.
        mForgetPwDailog.setCanceledOnTouchOutside(false);
        mForgetPwDailog.show();


        final EditText useridEt = (EditText) view.findViewById(R.id.get_password_input_edittext);
        Button btn = (Button) view.findViewById(R.id.ok_btn);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String userid = useridEt.getText().toString();
                if (userid != null && !"".equals(userid.trim())) {
                    getPassword(userid);
                } else {
                    showThoast("Please input email or phone");
                }
            }
        });
    }

    /**
     * Confirms that a reset was sent. It reuses the same sizing as the input dialog and replaces
     * mForgetPwDailog with the new dialog.
     */
    private void showSendPWSuccessDailog(String userid) {
        View view = LayoutInflater.from(this).inflate(R.layout.login_forget_password_send_sucess_dailog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        mForgetPwDailog = builder.create();
        Window window = mForgetPwDailog.getWindow();
        window.setGravity(Gravity.CENTER);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.height = (int) (d.getHeight() * 0.5);
        p.width = (int) (d.getWidth() * 0.9);
        window.setAttributes(p);
        mForgetPwDailog.setCanceledOnTouchOutside(false);
        mForgetPwDailog.show();

        mForgetPwDailogTitleTextView = (TextView) view.findViewById(R.id.get_password_dailog_title_textview);
        // The title depends on whether Utils classifies the account as an email or a phone number,
        // compared by enum ordinal. Any other type keeps the title from the layout.
        if (Utils.getLoginTypeByName(userid) == Utils.LoginOrSignType.EMAIL.ordinal()) {
            mForgetPwDailogTitleTextView.setText(getResources().getString(R.string.forget_password_email_one_text));
        } else if (Utils.getLoginTypeByName(userid) == Utils.LoginOrSignType.PHONE.ordinal()) {
            mForgetPwDailogTitleTextView.setText(getResources().getString(R.string.forget_password_phone_one_text));
        }


        Button btn = (Button) view.findViewById(R.id.ok_btn);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mForgetPwDailog.dismiss();
            }
        });
    }

    /**
     * Runs getPwRequest on a new thread, bracketed by a loading dialog with the forgot-password
     * text and the shared FINISH dismiss message.
     */
    private  void getPassword(final String userName) {
        mGetPwThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_GET_PASSWORD_START);
                getPwRequest(userName);
                mHandler.sendEmptyMessage(NETWORK_REQUEST_FINISH);
            }
        });
        mGetPwThread.start();
    }

    /**
     * Replaces the profile table's contents with one row holding the typed account and password.
     * The delete with no selection and the insert go in one batch, applied in list order.
     */
    private void saveProfileInfo() {
        Uri uri = SportsProviderContract.URI_PROFILE;
        ContentValues contentValues = new ContentValues();
        contentValues.put(ProfileTable.COLUMN_EMAIL, mProfileName);
        contentValues.put(ProfileTable.COLUMN_PASSWORD, mPasswordText);

        ContentResolver cr =  getApplicationContext().getContentResolver();
        ArrayList<ContentProviderOperation> oprList = new ArrayList<ContentProviderOperation>();
        oprList.add(ContentProviderOperation.newDelete(uri).build());
        oprList.add(ContentProviderOperation.newInsert(uri).withValues(contentValues).build());
        try {
            // If the batch fails, the method simply returns, with no retry. The list is cleared on
            // every path.
            cr.applyBatch(SportsProviderContract.authorities, oprList);
        } catch (RemoteException | OperationApplicationException e) {
            oprList.clear();
            return;
        } finally{
            oprList.clear();
        }

    }

    /**
     * interrupt only sets each live thread's interrupt status. Threads that have already ended
     * keep their references.
     */
    private void distoryRequestThread() {
        if (mLoginThread != null) {
            if (mLoginThread.isAlive()) {
                mLoginThread.interrupt();
                mLoginThread = null;
            }
        }
        if (mGetPwThread != null && mGetPwThread.isAlive()) {
            mGetPwThread.interrupt();
            mGetPwThread = null;
        }
        if (mGetCodeThread != null && mGetCodeThread.isAlive()) {
            mGetCodeThread.interrupt();
            mGetCodeThread = null;
        }
    }

    private void showLoadingDailog(String msg) {
        // One dialog instance serves every request, so several START messages re-show the same
        // dialog instead of stacking new ones.
        if (mLoadingDialog == null) {
            mLoadingDialog = new AntaLoadDailog(this);
        }
        mLoadingDialog.show(msg);
    }

    private void dismissLoadingDailog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    private void destroyLoadingDailog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Threads are stopped first, and then every queued message is removed (a null token
        // matches all). Messages already waiting, such as START or an error toast, therefore
        // cannot reach a destroyed activity. The dialog is released last.
        distoryRequestThread();
        mHandler.removeCallbacksAndMessages(null);
        destroyLoadingDailog();
    }

    private void showThoast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Runs on a worker thread. On success it posts the account itself so that the success dialog
     * can pick its title. A cancelled connection posts nothing. Any other failure posts the
     * server's data if present, else the generic network-error string, to be toasted.
     */
    private void getPwRequest(String userid) {
        CloudApi cloudApi = new CloudApi(LoginActivity.this);
        CloudResponeseData responseData = cloudApi.forgetPw(userid);
        if (responseData.getStatusCode() == CloudHttpApiError.SUCCESS) {
            Message msg = new Message();
            msg.what = MSG_GET_PW_SUCESS;
            msg.obj = userid;
            mHandler.sendMessage(msg);
        } else {
            // -199: connection cancelled
            if (responseData.getStatusCode() == CloudHttpApiError.NET_CONNECT_CANCEL) {
                return;
            } else {
                if (responseData.getData() != null) {
                    Message msg = new Message();
                    msg.what = NETWORK_REQUEST_ERROR;
                    msg.obj = responseData.getData();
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
     * Runs on the login thread. The request carries exactly two items, account and password, and
     * the login type is derived from the account text. Each outcome is handled here: a success
     * chain, a profile-completion screen, a verification-mail resend, or an error toast.
     */
    private void loginRequest(String name, String password) {
        CloudApi cloudApi = new CloudApi(this);
        CloudRequestData requestData = new CloudRequestData();
        // Clearing the list first guarantees the request holds only the two items added below.
        requestData.getDatalist().clear();
        CloudRequestDataItem item = new CloudRequestDataItem();
        item.setKey(USERID_KEY);
        item.setValue(name);
        requestData.getDatalist().add(item);
        item = new CloudRequestDataItem();
        item.setKey(PASSWORD_KEY);
        item.setValue(password);
        requestData.getDatalist().add(item);
        CloudResponeseData responseData = cloudApi.login(requestData, Utils.getLoginTypeByName(name));
        if (responseData.getStatusCode() == CloudHttpApiError.SUCCESS) {
            // The order matters. saveVersion2DB may wipe shoes and insert a version row of "0", so
            // it must run before the download. Otherwise, fresh shoes and the server version would
            // be overwritten.
            saveEmailAndPw2SP();
            saveVersion2DB();
            boolean ret = getUserInfoFromServer();
            // The main activity opens only when the user-info download succeeded. On failure the
            // user stays here, and getUserInfoFromServer has already queued the error toast.
            if (ret) {
            	startAntaActivity();
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from the main screen does not return to login.
                finishAffinity();
            }
        } else {
            // -199: connection cancelled, 465: profile not filled in, 466: account not verified
            if (responseData.getStatusCode() == CloudHttpApiError.NET_CONNECT_CANCEL) {
                return;
            } else if (responseData.getStatusCode() == CloudHttpApiError.DATA_UN_COMP) {
            	
                // The trimmed account is stored under "EMAIL" for the profile screen, which is
                // opened with isSigned set to true.
                Utils.setSharedPreferenceValue(LoginActivity.this, "EMAIL", mUsername.getText().toString().trim());
                startUpdateProfileActivity();
            } else if (responseData.getStatusCode() == CloudHttpApiError.DATA_UN_ACT) {
                if (name != null && name.trim() != "") {
                    // The credentials are saved before the resend, and the resend runs on its own
                    // thread with its own START/FINISH pair while this login thread finishes.
                    saveEmailAndPw2SP();
                }
                startGetCodeAgainThread(name);
            }
            else {
                if (responseData.getData() != null) {
                    Message msg = new Message();
                    msg.what = NETWORK_REQUEST_ERROR;
                    msg.obj = responseData.getData();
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
     * Asks the server to resend the verification mail for the account. Success posts
     * MSG_GET_VERIFICATION_OK, which shows a verification dialog. The error handling matches
     * getPwRequest.
     */
    private void getCodeAgain(String email) {
        Log.v(TAG, "email = " + email);
        CloudApi cloudApi = new CloudApi(this);
        CloudRequestData requestData = new CloudRequestData();
        requestData.getDatalist().clear();
        CloudRequestDataItem item = new CloudRequestDataItem();
        item.setKey(USERID_KEY);
        item.setValue(email);
        requestData.getDatalist().add(item);

        CloudResponeseData responseData =
                cloudApi.resendMail(requestData);
        if (responseData.getStatusCode() == CloudHttpApiError.SUCCESS) {
            mHandler.sendEmptyMessage(MSG_GET_VERIFICATION_OK);
        } else {
            if (responseData.getStatusCode() == CloudHttpApiError.NET_CONNECT_CANCEL) {
                return;
            } else {
                if (responseData.getData() != null) {
                    Message msg = new Message();
                    msg.what = NETWORK_REQUEST_ERROR;
                    msg.obj = responseData.getData();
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
     * The version table records whose shoe data is stored locally. If no row matches the current
     * account, the table is emptied, every non-built-in shoe is removed, and one row is written
     * with the account and version "0". For the same account nothing changes, so the stored
     * version is kept.
     */
    private void saveVersion2DB() {
        ContentValues values = new ContentValues();
        Log.v(TAG, "mProfileName = " + mProfileName);
        values.put(VersionTable.COLUMN_USERNAME, mProfileName);
        values.put(VersionTable.COLUMN_VERSION, "0");
        if (findSameEmail(mProfileName) < 0) {
            Log.v(TAG, "findSameEmail < 0 ");
            getContentResolver().delete(URI_VERSION, null, null);
            deleteMyShoesTable();
            getContentResolver().insert(URI_VERSION, values);
        }
    }

    /**
     * Builds a NOT IN selection of six fixed shoe ids, so every other row in the shoes table is
     * deleted.
     */
    private void deleteMyShoesTable() {
        // keep the built-in shoes ccccc1 to ccccc6
        String like = "ccccc";
        String selection = MyShoesTable.COLUMN_SHOES_ID + " not in(" + "'" + like + 1 + "'" + ","
                + "'" + like + 2 + "'" + ","
                + "'" + like + 3 + "'" + ","
                + "'" + like + 4 + "'" + ","
                + "'" + like + 5 + "'" + ","
                + "'" + like + 6 + "'" + ")";
        getContentResolver().delete(URI_MYSHOES, selection, null);
    }


    /**
     * Scans every version row and returns the cursor position of the first username that is
     * exactly equal (case-sensitive), or -1. The cursor is closed on both paths. The result is a
     * position, not a row id.
     */
    private int findSameEmail(String email) {
        Cursor cursor = getContentResolver().query(URI_VERSION, null, null, null, null);
        Log.v(TAG, "cursor.getCount() = " + cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String tmp = cursor.getString(cursor.getColumnIndex(VersionTable.COLUMN_USERNAME));
                if (tmp.equals(email)) {
                    cursor.close();
                    return i;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return -1 ;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_GET_PASSWORD_START:
                showLoadingDailog(getResources().getString(R.string.login_forget_password_dailog_text));
                break;
            case NETWORK_REQUEST_START:
                showLoadingDailog(getResources().getString(R.string.login_loading_dailog_text));
                break;
            case NETWORK_REQUEST_FINISH:
                dismissLoadingDailog();
                break;
            case NETWORK_REQUEST_ERROR:
                // obj is either the server's error data or a string resource, and toString turns
                // it into the toast text.
                showThoast(msg.obj.toString());
                break;
            case MSG_GET_PW_SUCESS:
                // The input dialog is closed first, because showSendPWSuccessDailog overwrites
                // mForgetPwDailog and would lose the reference to it.
                if (mForgetPwDailog != null && mForgetPwDailog.isShowing()) {
                    mForgetPwDailog.dismiss();
                }
                showSendPWSuccessDailog(msg.obj.toString());
                break;
            case MSG_GET_VERIFICATION_OK:
                // The verification screen is built with this context and a dialog style, then
                // shown as a dialog over the login screen.
                CheckVerificationActivity updateDialog = new CheckVerificationActivity(this, R.style.CustomDialog);
                updateDialog.show();
                break;
            case MSG_LOGIN_PARAM_ERROR:
                showThoast(getResources().getString(R.string.login_username_password_error_text));
                break;
            default:
                break;
        }
        return false;
    }

	/**
	 * isSigned=true lets the profile screen know that the account is already registered and only
	 * needs its details filled in.
	 */
	private void startUpdateProfileActivity() {
		Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSigned", true);
        intent.putExtras(bundle);
        intent.setClass(this, UpdateProfileActivity.class);
        startActivity(intent);		
	}
	
	private void startAntaActivity() {
		Intent intent = new Intent();
		intent.setClass(this, AntaActivity.class);
        startActivity(intent);		
	}

    /**
     * Reads the edit fields again and trims them, rather than using mProfileName. commit writes
     * synchronously, which is acceptable here because callers run on worker threads. The password
     * is also copied into the Utils preferences under "PASSWORD".
     */
    private void saveEmailAndPw2SP() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("email", mUsername.getText().toString().trim());
        editor.putString("password", mPassword.getText().toString().trim());
        editor.commit();
        Utils.setSharedPreferenceValue(this, "PASSWORD", mPassword.getText().toString().trim());//save login password
    }
    
    /**
     * Same thread pattern as login: START, request, FINISH. The reference is kept so onDestroy can
     * interrupt it.
     */
    private void startGetCodeAgainThread(final String name) {
        mGetCodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(NETWORK_REQUEST_START);
                getCodeAgain(name);
                mHandler.sendEmptyMessage(NETWORK_REQUEST_FINISH);
            }
        });
        mGetCodeThread.start();    	
    }
    
    /**
     * Returns true only when the server reports success, even if parsing the shoes fails
     * afterwards; such exceptions are only logged. A cancelled connection returns false silently.
     * Other failures toast a fixed message when data exists, or the network-error string
     * otherwise.
     */
    private boolean getUserInfoFromServer() {
    	boolean ret = false;
        CloudApi cloudApi = new CloudApi(this);
        CloudResponeseData responseData = cloudApi.getUsers();
        if(responseData.getStatusCode() == CloudHttpApiError.SUCCESS) {
	        saveUserInfo2DB(responseData.getData());
	
	        try {
	            Gson gson = new Gson();
	            // The same response data is parsed separately here, in saveUserInfo2DB and in
	            // getShoeVersion, each time from its toString form.
	            getUsersResponseData data = gson.fromJson(responseData.getData().toString(), getUsersResponseData.class);
	
	            int mServerVerion = data.getShoeVersion();
	            
	            List<UserShoesDataItem> UserShoes = data.getUserShoes();
	            
	            // A null list leaves the local shoes and version untouched. An empty list still
	            // deletes the user's shoes and stores the server version.
	            if (UserShoes != null) {
	                deleteLastMyShoesDB();
	                insertUserShoesToDataBase(UserShoes);
	                updateVersionToDataBase(mServerVerion);
	            }
	            
	        } catch (Exception e) {
	        	Log.e(TAG, "responseData.getStatusCode() == 200 than e = " + e.toString());
	        }
	        // Utils.ShoeVersion is set to -1 when the data is missing or parses to null.
	        Utils.ShoeVersion = getShoeVersion(responseData.getData());
        	ret = true;
	    } else if(responseData.getStatusCode() == CloudHttpApiError.NET_CONNECT_CANCEL) {
	        Log.v(TAG, "CloudHttpApiError.NET_CONNECT_CANCEL");
	    } else {
	        if (responseData.getData() != null) {
	            Message msg = new Message();
	            msg.what = NETWORK_REQUEST_ERROR;
	            msg.obj = "get user info error";
	            mHandler.sendMessage(msg);
	        } else {
	            Message msg = new Message();
	            msg.what = NETWORK_REQUEST_ERROR;
	            msg.obj = getResources().getString(R.string.network_error);
	            mHandler.sendMessage(msg);
	        }
	    }    	
        return ret;
    }
    
    /**
     * Maps the server profile onto one profile row, keyed by user id. An existing row with that id
     * is updated, and otherwise a new row is inserted. Gender, weight, height and birthday are
     * also mirrored into the Utils preferences as strings.
     */
    private void saveUserInfo2DB(Object obj) {
        Gson gson = new Gson();
        if (obj != null) {
            getUsersResponseData data = gson.fromJson(obj.toString(), getUsersResponseData.class);
            if (data != null) {
                ContentValues values = new ContentValues();
                values.put(ProfileTable.COLUMN_USER_ID, data.get_id());
                values.put(ProfileTable.COLUMN_EMAIL, data.getEmail());
                values.put(ProfileTable.COLUMN_REAL_NAME, data.getName());
                values.put(ProfileTable.COLUMN_NICK_NAME, data.getNickName());
                values.put(ProfileTable.COLUMN_PHONE_NUMBER, data.getPhone());
                values.put(ProfileTable.COLUMN_GENDER, data.getGender());
                if(data.getBirthday()!= null) {
                    // Keeps only the date part: "1990-05-01T00:00:00Z" splits on "T" into
                    // "1990-05-01".
                    String tmpBirth[] = data.getBirthday().split("T");
                    if(tmpBirth[0] != null) {
                        values.put(ProfileTable.COLUMN_BIRTHDAY, tmpBirth[0]);
                    }
                }

                values.put(ProfileTable.COLUMN_HEIGHT, data.getHeight());
                values.put(ProfileTable.COLUMN_WEIGHT, data.getBodyWeight());
                values.put(ProfileTable.COLUMN_SHOES_SIZE, data.getShoeSize());

                values.put(ProfileTable.COLUMN_CLOTHES_SIZE, data.getClothingSize());
                values.put(ProfileTable.COLUMN_ADDRESS_PROVIENCE, data.getResidenceProvince());

                values.put(ProfileTable.COLUMN_ADDRESS_CITY, data.getResidenceCity());
                values.put(ProfileTable.COLUMN_USER_PHOTO, data.getUserPhoto());
                int ret = findSameID(data.get_id());
                if(ret >= 0) {
                    Log.v(TAG, "findSameID ==  " + ret);
                    String tmp = ProfileTable.COLUMN_USER_ID + "=?";
                    Log.v(TAG, "tmp = " + tmp);
                    getContentResolver().update(URI_PROFILE, values, tmp, new String[] { data.get_id() });
                } else {
                    Log.v(TAG, "findSameID < 0 ");
                    getContentResolver().insert(URI_PROFILE, values);
                }


                Utils.setSharedPreferenceValue(this, "Gender", data.getGender());
                Utils.setSharedPreferenceValue(this, "Weight", String.valueOf(data.getBodyWeight()));
                Utils.setSharedPreferenceValue(this, "Height", String.valueOf(data.getHeight()));
                if(data.getBirthday()!= null) {
                    String tmpBirth[] = data.getBirthday().split("T");
                    if(tmpBirth[0] != null) {
                        Utils.setSharedPreferenceValue(this, "Birthday", tmpBirth[0]);
                    }
                }
            }
        }
    }


    /**
     * Like findSameEmail, but for profile user ids. Rows whose id is null are skipped instead of
     * compared.
     */
    private int findSameID(String id) {
        Cursor cursor = getContentResolver().query(URI_PROFILE, null, null, null, null);
        Log.v(TAG, "cursor.getCount() = " + cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String tmp = cursor.getString(cursor.getColumnIndex(ProfileTable.COLUMN_USER_ID));
                if (tmp!=null && tmp.equals(id)) {
                    cursor.close();
                    return i;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return -1 ;
    }
    
    /**
     * Returns the server's shoe version, or -1 when obj is null or Gson yields null.
     */
    private int getShoeVersion(Object obj) {
    	int ret = -1;
        Gson gson = new Gson();
        if (obj != null) {
            getUsersResponseData data = gson.fromJson(obj.toString(), getUsersResponseData.class);
            if (data != null) {
            	ret = data.getShoeVersion();
            }
        }
        return ret;
    }
    
    private void deleteLastMyShoesDB(){
        // delete last myshoes db
        deleteMyShoesTable();
    }
    
    /**
     * Inserts only the shoes flagged as enabled. The thumbnail URL is BaseUri plus a fixed
     * download path and the serial number with ".png": serial "S1" gives BaseUri + ".../S1.png".
     * The size is normalized by Utils.formatServerShoesSize before it is stored.
     */
    public void insertUserShoesToDataBase(List<UserShoesDataItem> l){
        // insert shoes list
        for (UserShoesDataItem u:l) {
            if (u.isEnable() == true) {
                ContentValues values = new ContentValues();
                values.put(MyShoesTable.COLUMN_SHOES_ID, u.get_id());
                values.put(MyShoesTable.COLUMN_SERIAL_NUMBER, u.getSerialNumber());
                values.put(MyShoesTable.COLUMN_BRAND, u.getBrand());
                values.put(MyShoesTable.COLUMN_NAME, u.getName());
                values.put(MyShoesTable.COLUMN_IS_SMART, u.isIsSmart());
                values.put(MyShoesTable.COLUMN_THUMB_URL, new StringBuilder(BaseUri).append("/files/download/anta/").append(u.getSerialNumber()).append(".png").toString());
                values.put(MyShoesTable.COLUMN_MAPPINGDATE, u.getMappingDate());
                values.put(MyShoesTable.COLUMN_COLOR, u.getColor());
                values.put(MyShoesTable.COLUMN_SIZE, Utils.formatServerShoesSize(u.getSize()));
                values.put(MyShoesTable.COLUMN_PURCHASE_DATE, u.getPurchaseDate());
                values.put(MyShoesTable.COLUMN_BIND_MAC, u.getBTMac());
                values.put(MyShoesTable.COLUMN_SENSOR, u.getSensor());
                values.put(MyShoesTable.COLUMN_FEET, u.getFeet());
                values.put(MyShoesTable.COLUMN_LIMIT, u.getLimit());
                values.put(MyShoesTable.COLUMN_SERIES, u.getSeries());

                getContentResolver().insert(URI_MYSHOES, values);
            }
        }
    }

    /**
     * The null selection updates every version row, storing the number as text: 12 becomes "12".
     */
    public void updateVersionToDataBase(int version) {
        ContentValues values = new ContentValues();

        values.put(VersionTable.COLUMN_VERSION, Integer.toString(version));
        getContentResolver().update(URI_VERSION, values, null, null);
    }

}
