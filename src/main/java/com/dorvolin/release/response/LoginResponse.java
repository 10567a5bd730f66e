/*
 * Reads the login result from the decoded data. userId comes from the top level of data, and the
 * remaining fields come from the nested "login_info" object.
 */
package com.dorvolin.release.response;

import org.json.JSONObject;

public class LoginResponse extends BaseResponse {

    private String userId;
    private String uid;
    private int channelId;
    private int age;
    private int time;
    private String sign;

    public LoginResponse(String response) {
        super(response);
    }

    public String getUserId() {
        return userId;
    }

    @Override
    protected void parseData(JSONObject data) {
        userId = data.optString("user_id");
        JSONObject loginObj = data.optJSONObject("login_info");
        // Without login_info, uid and sign stay null and channelId, time and age stay 0. Age is -1
        // only when login_info is present but has no "age" field.
        if (loginObj != null) {
            uid = loginObj.optString("uid");
            channelId = loginObj.optInt("channel_id");
            age = loginObj.optInt("age", -1);
            time = loginObj.optInt("time");
            sign = loginObj.optString("sign");
        }
    }

    public String getUid() {
        return uid;
    }

    public String getSign() {
        return sign;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getTime() {
        return time;
    }

    public int getAge() {
        return age;
    }
}
