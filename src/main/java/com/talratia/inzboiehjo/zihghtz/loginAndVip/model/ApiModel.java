package com.talratia.inzboiehjo.zihghtz.loginAndVip.model;

/**
 * The backend's answer carrying a user: code 200 is success.
 */
public class ApiModel {
    private int code;
    private String msg = "";
    private User obj = new User();

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
