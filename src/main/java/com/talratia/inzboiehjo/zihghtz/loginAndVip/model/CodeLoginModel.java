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

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }
}
