package com.talratia.inzboiehjo.zihghtz.helper;

/**
 * Words for the status codes a failed HUAWEI ID sign-in gives.
 */
public class HuaweiErrorMessages {

    public static String getMessage(int statusCode) {
        switch (statusCode) {
            case 2001:
                return "未登录华为帐号";
            case 2002:
                return "需要用户授权";
            case 2012:
                return "用户取消登录";
            case 2005:
                return "网络异常";
            default:
                return "错误码：" + statusCode;
        }
    }
}
