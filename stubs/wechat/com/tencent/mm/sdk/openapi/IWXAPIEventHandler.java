// Stand-in for com.tencent.mm.sdk.openapi.IWXAPIEventHandler of the old WeChat SDK: gets what IWXAPI.handleIntent finds.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
