// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the old WeChat SDK: a plain sign-in hand-off to the WeChat
// app (package com.tencent.mm). isWXAppInstalled asks the package manager. sendReq starts WeChat's launch activity with
// the request in extras ("wx_app_id", "wx_caller", "wx_req_type", "wx_req_scope", "wx_req_state") and answers false
// when WeChat is missing. WeChat answers by starting <caller>.wxapi.WXEntryActivity with the extras "wx_resp_errcode"
// (int, BaseResp.ErrCode) and "wx_resp_code" (the authorisation code); handleIntent turns those back into a
// SendAuth.Resp for the handler's onResp (and answers false for an intent without them). The signature check and
// the registration are kept only: nothing here verifies either.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class WXAPIFactory {
    private static final String WECHAT = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
    }

    private static class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("wx_resp_errcode")) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra("wx_resp_errcode", BaseResp.ErrCode.ERR_AUTH_DENIED);
            resp.token = intent.getStringExtra("wx_resp_code");
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent launch = isWXAppInstalled() ? context.getPackageManager().getLaunchIntentForPackage(WECHAT) : null;
            if (launch == null) {
                return false;
            }
            Bundle extras = new Bundle();
            extras.putString("wx_app_id", appId);
            extras.putString("wx_caller", context.getPackageName());
            extras.putInt("wx_req_type", req.getType());
            req.toBundle(extras);
            launch.putExtras(extras);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(launch);
                return true;
            } catch (RuntimeException e) {
                Log.w("WXAPI", "WeChat not started: " + e);
                return false;
            }
        }
    }
}
