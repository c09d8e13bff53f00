package com.talratia.inzboiehjo.zihghtz.loginAndVip.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP products the backend offers.
 */
public class VipConfigModel {
    private int code;
    private String msg = "";
    private List<VipGoodsModel> obj = new ArrayList<>();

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

    public List<VipGoodsModel> getObj() {
        return obj;
    }

    public void setObj(List<VipGoodsModel> obj) {
        this.obj = obj;
    }
}
