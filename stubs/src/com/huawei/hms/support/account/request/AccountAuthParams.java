// Stand-in for the Huawei account kit's AccountAuthParams (not served by a registry): the scopes
// a sign-in asks for.
package com.huawei.hms.support.account.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM =
            new AccountAuthParams(Arrays.asList("openid", "profile"));

    private final List<String> scopes;

    AccountAuthParams(List<String> scopes) {
        this.scopes = Collections.unmodifiableList(new ArrayList<>(scopes));
    }

    public List<String> getScopes() {
        return scopes;
    }
}
