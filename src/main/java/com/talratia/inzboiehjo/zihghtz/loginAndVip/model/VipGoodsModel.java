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
    private int isSelect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public void setProductOriginalPrice(String productOriginalPrice) {
        this.productOriginalPrice = productOriginalPrice;
    }

    public String getPaperWork() {
        return paperWork;
    }

    public void setPaperWork(String paperWork) {
        this.paperWork = paperWork;
    }

    public String getZPrice() {
        return zPrice;
    }

    public void setZPrice(String zPrice) {
        this.zPrice = zPrice;
    }

    public String getZPaperWork() {
        return zPaperWork;
    }

    public void setZPaperWork(String zPaperWork) {
        this.zPaperWork = zPaperWork;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }
}
