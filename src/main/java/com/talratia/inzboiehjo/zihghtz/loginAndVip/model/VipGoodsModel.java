/*
 * Filled by Gson from the backend's goods list. The id is sent as goodsId when an order is
 * created. Prices are kept as strings and shown through formatPrice, so productPrice "30" becomes
 * "¥30".
 */
package com.talratia.inzboiehjo.zihghtz.loginAndVip.model;

/**
 * One VIP product; isSelect 1 marks the one chosen first.
 */
public class VipGoodsModel {
    private String id = "";
    private String accName = "";
    private String productPrice = "";
    private String productOriginalPrice = "";
    private String paperWork = "";
    private String zPrice = "";
    private String zPaperWork = "";
    /**
     * Stays 0 unless the backend marks the goods; when no goods has 1, the first one is chosen.
     */
    private int isSelect;

    public String getId() {
        return id;
    }

    public String getAccName() {
        return accName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public String getPaperWork() {
        return paperWork;
    }

    public String getZPrice() {
        return zPrice;
    }

    public String getZPaperWork() {
        return zPaperWork;
    }

    public int getIsSelect() {
        return isSelect;
    }
}
