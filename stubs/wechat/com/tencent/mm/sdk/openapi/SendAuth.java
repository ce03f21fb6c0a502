// Stand-in for com.tencent.mm.sdk.openapi.SendAuth of the old WeChat SDK: the sign-in request and its answer, whose
// token field carries the authorisation code.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class SendAuth {
    static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        void toBundle(Bundle extras) {
            extras.putString("wx_req_scope", scope);
            extras.putString("wx_req_state", state);
        }
    }

    public static class Resp extends BaseResp {
        public String token;
    }
}
