/*
 * Wraps a PayParam with what an order adds to it: a string key/value map, a platform order id, a
 * notify address and a JSON result.
 */
package com.dorvolin.release.bean;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class OrderParam implements Serializable {

    /**
     * 平台订单 id
     */
    private String sswlOrderId;

    /**
     * 支付参数对象
     */
    private PayParam payParam;

    /**
     * 额外参数，key value 形式
     */
    private Map<String, String> extraParamMap;

    /**
     * 支付通知地址
     */
    private String payNotifyUrl;

    /**
     * 额外的 json 结果
     */
    private JSONObject extraJsonResult;

    /**
     * Only payParam and the extra map are fixed here; the order id, notify address and JSON result
     * stay null until their setters run, so readers must expect null before then.
     */
    public OrderParam(PayParam payParam, Map<String, String> extraParamMap) {
        this.payParam = payParam;
        this.extraParamMap = extraParamMap;
    }

    public JSONObject getExtraJsonResult() {
        return extraJsonResult;
    }

    /**
     * Returns the stored map itself; the accessors are named ExtraParam while the field is
     * extraParamMap.
     */
    public Map<String, String> getExtraParam() {
        return extraParamMap;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public PayParam getPayParam() {
        return payParam;
    }

    public String getSswlOrderId() {
        return sswlOrderId;
    }

    public void setExtraJsonResult(JSONObject extraJsonResult) {
        this.extraJsonResult = extraJsonResult;
    }

    public void setExtraParam(Map<String, String> extraParam) {
        this.extraParamMap = extraParam;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public void setPayParam(PayParam payParam) {
        this.payParam = payParam;
    }

    public void setSswlOrderId(String sswlOrderId) {
        this.sswlOrderId = sswlOrderId;
    }

}
