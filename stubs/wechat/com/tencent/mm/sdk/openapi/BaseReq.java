// Stand-in for com.tencent.mm.sdk.openapi.BaseReq of the old WeChat SDK: a request the app sends to WeChat.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
    public abstract int getType();

    /** Puts the request's fields into the extras of the intent that starts WeChat. */
    abstract void toBundle(Bundle extras);
}
