package com.talratia.inzboiehjo.zihghtz.loginAndVip.model;

/**
 * The SMS service's answer: code 200 with the sent code in obj, else msg or desc tell why.
 */
public class CodeLoginModel {
    private int code;
    private String msg = "";
    private String desc = "";
    private String obj = "";

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getDesc() {
        return desc;
    }

    public String getObj() {
        return obj;
    }
}
