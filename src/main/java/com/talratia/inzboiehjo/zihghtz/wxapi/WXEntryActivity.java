/*
 * Receives WeChat SDK callbacks. Each intent delivered to this activity, whether at creation or on
 * reuse, goes to the login helper's API with the activity as event handler, and the activity then
 * finishes at once. Responses arrive in onResp and are forwarded to the helper; requests are
 * ignored.
 */
package com.talratia.inzboiehjo.zihghtz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talratia.inzboiehjo.zihghtz.helper.WechatLoginHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's entry into the app: its answer to a login request goes back to WechatLoginHelper.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent returns the latest delivery and not the one the
        // activity was created with.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WechatLoginHelper helper = WechatLoginHelper.getInstance();
        // Without a helper instance the intent is dropped, but the activity still finishes.
        if (helper != null) helper.getApi().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatLoginHelper.getInstance().onResp(resp);
    }
}
