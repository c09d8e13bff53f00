// Stand-in for the Huawei account kit's AccountAuthService (not served by a registry): no HUAWEI
// ID is signed in on this host, so silentSignIn fails; getSignInIntent asks HMS Core to sign in.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;

import java.util.ArrayList;

public class AccountAuthService {
    /** This stand-in's status code for "no HUAWEI ID signed in". */
    public static final int NOT_SIGNED_IN = 2001;

    private final AccountAuthParams params;

    public AccountAuthService(AccountAuthParams params) {
        this.params = params;
    }

    public Task<AuthAccount> silentSignIn() {
        return Task.forException(new ApiException(NOT_SIGNED_IN, "no HUAWEI ID is signed in on this device"));
    }

    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.SIGN_IN")
                .setPackage("com.huawei.hwid")
                .putStringArrayListExtra("scopes", new ArrayList<>(params.getScopes()));
    }
}
