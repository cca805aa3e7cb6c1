/*
 * Holds eight public String fields, errcode among them, so every value stays as text.
 */
package com.zalnera.onetimer.model;

public class WechatUser {
    public String openid;
    public String access_token;
    public String refresh_token;

    public String nickname;
    public String headimgurl;
    public String city;

    public String errcode;

    public String unionid;
}
