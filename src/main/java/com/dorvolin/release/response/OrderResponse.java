/*
 * Reads an order's number, callback URL and the channel-specific order object from the decoded
 * data. The two strings become "" when absent.
 */
package com.dorvolin.release.response;

import org.json.JSONObject;

public class OrderResponse extends BaseResponse {
    private String orderNo;
    private String callbackUrl;
    private JSONObject channelOrderInfo;

    public OrderResponse(String response) {
        super(response);
    }

    public String getOrderNo() {
        return orderNo;
    }

    @Override
    protected void parseData(JSONObject data) {
        orderNo = data.optString("order_no");
        callbackUrl = data.optString("callback_url");
        try {
            // optJSONObject gives null when the key is missing or holds something other than an
            // object, so getChannelOrderInfo can return null.
            channelOrderInfo = data.optJSONObject("channel_order_info");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public JSONObject getChannelOrderInfo() {
        return channelOrderInfo;
    }
}
