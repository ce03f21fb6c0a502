/*
 * Runs the WeChat OAuth sign-in inside a short-lived activity. onCreate shows a waiting dialog
 * and, after 100 ms, registers the app with the WeChat SDK; when started with action START_AUTH,
 * it also sends an authorization request. WeChat returns its answer through onNewIntent to onResp.
 * On success, AuthTask exchanges the returned code for a token JSON over HTTP and hands that JSON
 * to RegisterTask. Together, the flags wxSDKCalled, paused and wxCallback let onResume close the
 * activity when the user comes back without WeChat having answered, while denial, cancellation and
 * other errors finish it directly.
 */
package com.solrovel.antarun.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXEntryActivity";
	
// wechat app info for http call
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /**
     * AuthTask appends the app id, secret, code and grant type to this base as query parameters.
     */
    private static final String WX_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=";

    /**
     * Field names match the token response's JSON keys because Gson binds them by name.
     */
    public static class WXJson {
	public String access_token;
	public int expires_in;
	public String refresh_token;
	public String openid;
	public String scope;
	public String unionid;
    }
    
    private IWXAPI api;
    private WaitingDialog alertDlg;
    
    /**
     * Set only after an authorization request has been sent.
     */
    private boolean wxSDKCalled = false;
    /**
     * Set on the first onPause and never cleared.
     */
    private boolean paused = false;
    private boolean wxCallback = false; // maybe failed or successful, or user cancel, but it's called

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Log.d(TAG, "--- onCreate ---");
      
      alertDlg = new WaitingDialog();
      alertDlg.show(getFragmentManager(), "alert");
      
      // register and start auth after a 0.1s delay
      Handler h = new Handler();
      // Registration and the auth request run on the main thread once the 100 ms delay passes;
      // wxSDKCalled is set only for the START_AUTH action.
      h.postDelayed(new Runnable() {
	@Override
	public void run() {
	  registerWeixinApp();
	  
	  Intent i = getIntent();
	  if (i != null && "START_AUTH".equals(i.getAction())){
	    auth();
	    wxSDKCalled = true;
	  }
	}
      }, 100);
    }
    
    @Override
    protected void onDestroy() {
      super.onDestroy();

      Log.e(TAG, "--- onDestroy ---");
      if (alertDlg != null && alertDlg.isVisible()){
    	  alertDlg.dismiss();
      }
    }
    
    @Override
    protected void onResume() {
      super.onResume();

      Log.e(TAG, "--- onResume ---");
      // Finishes when the activity was paused, a request went out and onResp never came, for
      // example when the user switches back from WeChat without answering.
      if (paused && wxSDKCalled && !wxCallback){
    	// resumed after a pause with no wechat callback, so finish
    	finish();
      }
    }
    
    @Override
    protected void onPause() {
      super.onPause();

      Log.e(TAG, "--- onPause ---");
      if (!paused){
    	  paused = true;
      }
    }
    
    private void registerWeixinApp(){
      
      api = WXAPIFactory.createWXAPI(this, APP_ID, false);
      api.registerApp(APP_ID);
      
      // Handing the SDK the launch intent lets it dispatch a response if WeChat started this
      // activity with one.
      api.handleIntent(getIntent(), this);
    }
    
    private void auth() {
      if (api.isWXAppInstalled()){
      
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        api.sendReq(req);
      }else{
        Toast.makeText(getApplicationContext(), R.string.no_weixin_installed, Toast.LENGTH_LONG).show();
        finish();
      }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
    
      // setIntent keeps getIntent current; handleIntent then routes the WeChat data to onResp or
      // onReq.
      setIntent(intent);
      api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
      req.getType();
    }

  @Override
  public void onResp(BaseResp resp) {
    
    // Set before the switch so that a later onResume does not finish the activity while AuthTask
    // is running.
    wxCallback = true;
    
    Log.e(TAG, "onResp " + resp);
    
    switch (resp.errCode) {
    case BaseResp.ErrCode.ERR_AUTH_DENIED:
	{
	  Log.e(TAG, "onResp ERR_AUTH_DENIED");
	  
	  finish();
	}
	break;
    case BaseResp.ErrCode.ERR_USER_CANCEL:
	{
	  Log.e(TAG, "onResp ERR_USER_CANCEL");
	  
	  finish();
	}
	break;
    case BaseResp.ErrCode.ERR_OK:
	{
	  SendAuth.Resp authResp = (SendAuth.Resp) resp;

	  // The SDK delivers the authorization code in the token field.
	  String CODE = authResp.token;

	  AuthTask t = new AuthTask();
	  t.execute(CODE);
	}
	break;
    default:
    	finish();
    	break;
    }
}
    
    class AuthTask extends AsyncTask<String, Void, String>{

      @Override
      protected String doInBackground(String... params) {
        String CODE = params[0];
        
        // For example, code "abc" yields the base URL followed by the app id, "&secret=", the
        // secret, "&code=abc&grant_type=authorization_code".
        String url = WX_URL + APP_ID + "&secret=" + APP_SECRET + "&code=" + CODE + "&grant_type=authorization_code";
        Request request = new Request.Builder()
        .url(url)
        .get()
        .build();

        OkHttpClient http;

        try {
          http = new OkHttpClient();
          // Connect, read and write are each limited to 30 seconds.
          http.setConnectTimeout(30, TimeUnit.SECONDS);
          http.setReadTimeout(30, TimeUnit.SECONDS);
          http.setWriteTimeout(30, TimeUnit.SECONDS);
          Response response = http.newCall(request).execute();
          // Only a successful response's body is returned; otherwise the body is closed and null
          // is returned, the same as after an IOException.
          if (response.isSuccessful()){
        	  return response.body().string();
          }
          response.body().close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        return null;
      }
      
      @Override
      protected void onPostExecute(String result) {
        // On null, a toast is shown, but the activity and its waiting dialog stay open.
        if (result == null){
          Toast.makeText(getApplicationContext(), R.string.update_profile_network_check_dailog_message, Toast.LENGTH_SHORT).show();
        }else{
          
          // RegisterTask uses this activity as its context, shows its own loading dialog and
          // finishes this activity when it completes.
          RegisterTask t = new RegisterTask(WXEntryActivity.this);
          t.execute(result);
        }
      }
    }
    
    public static class WaitingDialog extends DialogFragment{
      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dlg = new ProgressDialog(getActivity());
        dlg.setMessage(getResources().getString(R.string.login_loading_dailog_text));
        dlg.setIndeterminate(true);
        
        return dlg;
      }
      
      @Override
      public void onCancel(DialogInterface dialog) {
        // Cancelling the waiting dialog, for example with the Back key, also closes the activity.
        getActivity().finish();
      }
    }
    
}
