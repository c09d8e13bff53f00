/*
 * The goods list under obj starts empty, so an answer without obj yields no goods; requestVipGoods
 * reads it only when code is 200.
 */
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

    public String getMsg() {
        return msg;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
