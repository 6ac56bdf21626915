/*
 * Plain holder for a login's openid, profile fields, code, unionid and QQ access token, read
 * through getters.
 */
package com.velritec.bean;

/**
 * What a platform login sends: the account's openid (a phone number for PHONE) and its profile.
 */
public class LoginBean {
    private String openid;
    private String nickname;
    private String headico;
    private String code;
    private String unionid;
    private String qq_accessToken;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadico() {
        return headico;
    }

    public void setHeadico(String headico) {
        this.headico = headico;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getQq_accessToken() {
        return qq_accessToken;
    }

    @Override
    public String toString() {
        // Prints only openid and nickname; code, unionid and the access token are left out of the
        // string.
        return "LoginBean{openid=" + openid + ", nickname=" + nickname + "}";
    }
}
