// Stand-in for the Huawei account kit's AccountAuthManager (not served by a registry). The
// sign-in result Intent carries the account as String extras "displayName" and "openId"; without
// an openId the sign-in failed, with int extra "statusCode" (default SIGN_IN_FAILED).
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public final class AccountAuthManager {
    /** This stand-in's status code for a sign-in that gave no account. */
    public static final int SIGN_IN_FAILED = 2012;

    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService(params);
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent intent) {
        String openId = intent == null ? null : intent.getStringExtra("openId");
        if (TextUtils.isEmpty(openId)) {
            int code = intent == null ? SIGN_IN_FAILED : intent.getIntExtra("statusCode", SIGN_IN_FAILED);
            return Task.forException(new ApiException(code, "the sign-in gave no account"));
        }
        String name = intent.getStringExtra("displayName");
        return Task.forResult(new AuthAccount(name == null ? "" : name, openId));
    }
}
