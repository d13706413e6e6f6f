/*
 * Holds the WeChat pay parameters that fastjson fills from the backend's order response and copies
 * them one-to-one into the WeChat SDK's PayReq. The fields keep WeChat's lowercase key names so
 * fastjson can bind them through the setters, and the package key is mapped explicitly. toPayReq
 * reads the current field values, so call it only after the object is filled; any key that was
 * absent stays null in the request.
 */
package cn.zendenia.light.pay;

import com.alibaba.fastjson.annotation.JSONField;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * The WeChat pay parameters the backend returns with a WeChat order (OrderApi.OrderResponse
 * content), under WeChat's own names; "package" is a Java keyword, hence packageValue.
 */
public class WexinPayContent {
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * Without this mapping fastjson would look for a key named packageValue and leave this field
     * null.
     */
    @JSONField(name = "package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;

    /**
     * Builds a new PayReq on each call and checks nothing; sign is passed through unchanged, so
     * the other fields must not be altered before the request is sent.
     */
    public PayReq toPayReq() {
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        request.packageValue = packageValue;
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.sign = sign;
        return request;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
