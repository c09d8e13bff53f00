/*
 * Gson fills these private fields from the backend's JSON. Because of the empty defaults, a new
 * User(), which UserManager returns when no one is signed in, has empty strings and isVip 0.
 */
package com.talratia.inzboiehjo.zihghtz.loginAndVip.model;

/**
 * The account the backend returns on register, login and refresh. isVip is 1 for a VIP.
 */
public class User {
    private String userId = "";
    private String username = "";
    private String nickName = "";
    private String password = "";
    private String loginType = "";
    private int isVip;
    private String vipType = "";
    private String vipEndTime = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Callers put the hashed password here before saving, and copy it onto each refreshed account.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginType() {
        return loginType;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getVipType() {
        return vipType;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }
}
