/*
 * One app-wide helper, built by init with the app's WeChat id, sends a SendAuth request. It keeps
 * the caller's callback until onResp delivers WeChat's answer. Each request is answered at most
 * once, because onResp clears the callback before dispatching. getInstance returns null until init
 * has run.
 */
package com.talratia.inzboiehjo.zihghtz.helper;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login through the OpenSDK: asks WeChat for an auth code; wxapi.WXEntryActivity hands
 * WeChat's answer back to the waiting callback.
 */
public class WechatLoginHelper {
    private static WechatLoginHelper instance;
    private final IWXAPI api;
    private LoginCallback callback;

    private WechatLoginHelper(Context context, String appId) {
        // Built on the application context so the API object does not hold on to the calling
        // screen.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
    }

    public static void init(Context context, String appId) {
        instance = new WechatLoginHelper(context, appId);
    }

    public static WechatLoginHelper getInstance() {
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    public void login(LoginCallback callback) {
        // Replaces any callback still waiting, so only the latest login hears the answer.
        this.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        api.sendReq(req);
    }

    /** WeChat's answer to the auth request, from WXEntryActivity. */
    public void onResp(BaseResp resp) {
        LoginCallback cb = callback;
        // Cleared even when the answer is not an auth response; that answer is then dropped
        // without any callback.
        callback = null;
        if (cb == null || !(resp instanceof SendAuth.Resp)) return;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            cb.onSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            cb.onCancel();
        } else {
            cb.onError();
        }
    }

    public interface LoginCallback {
        void onSuccess(String code);

        void onCancel();

        void onError();
    }
}
