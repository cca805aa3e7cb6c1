/*
 * Plain holder of ten public String fields with no methods, so every value is kept as text.
 */
package com.zalnera.onetimer.model;

public class UserInfo {
    public String user_id;
    public String nickname;
    public String gender;
    public String signature;
    public String age_group;
    public String header_bg;
    public String followed;
    public String ncount;
    public String fcount;
    public String uflag;
}
