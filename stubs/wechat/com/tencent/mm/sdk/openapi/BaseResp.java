// Stand-in for com.tencent.mm.sdk.openapi.BaseResp of the old WeChat SDK: WeChat's answer, with its error code.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public static class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
        public static final int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[errCode=" + errCode + "]";
    }
}
