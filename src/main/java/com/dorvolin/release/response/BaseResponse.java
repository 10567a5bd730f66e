/*
 * Parses the common reply envelope {ret, code, msg, data} and hands the decoded data object to a
 * subclass through parseData. The whole parse runs inside the constructor. The first response that
 * carries a non-empty data field is treated as a key exchange and stores keys in the static
 * SdkConfig fields. Every later response then has its data decrypted with Crypto.decrypt. This
 * shared state makes the order of responses matter across every BaseResponse instance in the
 * process.
 */
package com.dorvolin.release.response;

import android.text.TextUtils;

import com.dorvolin.release.SdkConfig;
import com.dorvolin.release.util.Crypto;
import com.dorvolin.release.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse {
    protected boolean success;
    protected String code;
    protected String msg;
    protected JSONObject data;

    protected String rawResponse;

    /**
     * parseData runs from here, before subclass constructors and field initializers. A subclass
     * field given an initializer would overwrite the value that parseData set.
     */
    public BaseResponse(String response) {
        rawResponse = response;
        success = false;
        parseResponse(response);
    }

    private void parseResponse(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                Logger.error("parseResponse response = null");
                // An empty response skips parseData completely, so code, msg and data stay null
                // and success stays false.
                return;
            }
            JSONObject responseJson = new JSONObject(response);
            success = responseJson.optBoolean("ret", false);
            code = responseJson.optString("code", "");
            msg = responseJson.optString("msg", "");
            String dataStr = responseJson.optString("data");
            if (!TextUtils.isEmpty(dataStr)) {
                // While keyExchangeData is empty, the raw data string becomes keyExchangeData and
                // SdkConfig keys are read from Crypto.rsaDecrypt. This branch never sets data, so
                // parseData receives an empty object.
                if (TextUtils.isEmpty(SdkConfig.keyExchangeData)) {
                    // 首次响应：data为RSA加密的参数
                    SdkConfig.keyExchangeData = dataStr;
                    String transformData = Crypto.rsaDecrypt(dataStr);
                    if (!TextUtils.isEmpty(transformData)) {
                        Logger.info("加密参数已获取");

                        // 解析RSA解密内容
                        JSONObject dataObj = new JSONObject(transformData);

                        SdkConfig.secretKey = dataObj.optString("ai");
                        SdkConfig.appKey = dataObj.optString("ak");
                        SdkConfig.appId = dataObj.optString("ck");
                    } else {
                        Logger.error("RSA解密失败");
                    }
                } else {
                    // 解密data
                    try {
                        dataStr = Crypto.decrypt(dataStr);
                        if (!TextUtils.isEmpty(dataStr)) {
                            dataStr = dataStr.trim();
                            Logger.info("data : " + dataStr);
                            data = new JSONObject(dataStr);
                        } else {
                            data = new JSONObject();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Data that cannot be read makes the response a failure.
                        success = false;
                    }
                }
            } else {
                data = new JSONObject();
            }
            // When decryption or its JSON failed, data stays null and subclasses get an empty
            // object, so parseData never receives null.
            parseData(data != null ? data : new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected abstract void parseData(JSONObject data);

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
    public JSONObject getData() {
        return data;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public String getCode() {
        return code;
    }
}
