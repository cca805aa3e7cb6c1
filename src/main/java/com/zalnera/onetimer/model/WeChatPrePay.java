/*
 * Public fields for a prepay payload, with timestamp as the only int field.
 */
package com.zalnera.onetimer.model;

import com.google.gson.annotations.SerializedName;

public class WeChatPrePay {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public int timestamp;
    /**
     * Gson reads either "_packpage" or "package" into _package and writes it back under
     * "_packpage".
     */
    @SerializedName(value = "_packpage", alternate = "package")
    public String _package;
    public String sign;
}
