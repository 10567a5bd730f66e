/*
 * Online-time report used by both GameApi online methods. Besides the user, server and role ids it
 * carries an online_type value that tells the two reports apart, and it posts to the roleOnline
 * endpoint with no extra parameters.
 */
package com.dorvolin.release.api.request;

import android.content.Context;

import java.util.Map;

/**
 * 上报角色在线接口
 */

public class RoleOnlineRequest extends BaseRequest {

    /**
     * Values for "online_type". reportRoleOnlineFive sends "five", and reportRoleOnlineThirty
     * sends "thirty".
     */
    public static final String ONLINE_TYPE_THIRTY = "thirty";

    public static final String ONLINE_TYPE_FIVE = "five";


    /**
     * 用户id
     */
    private String userId;

    /**
     * 服务器id
     */
    private String serverId;

    /**
     * 角色名
     */
    private String roleName;

    /**
     * 角色id
     */
    private String roleId;

    /**
     * 在线类型
     */
    private String onlineType;

    public RoleOnlineRequest(Context context, String userId, String serverId, String roleName, String roleId, String onlineType) {
        super(context);
        this.userId = userId;
        this.serverId = serverId;
        this.roleName = roleName;
        this.roleId = roleId;
        this.onlineType = onlineType;
    }

    @Override
    public String getUrlTemplate() {
        return "https://api.sdk.example/api/index/roleOnline/package_id/{package_id}";
    }

    /**
     * Changes the type after construction. It takes effect on the next buildParams or buildBody
     * call because the map is rebuilt each time.
     */
    public void setOnlineType(String onlineType) {
        this.onlineType = onlineType;
    }

    @Override
    public Map<String, Object> getExtraParams() {
        return null;
    }

    @Override
    public Map<String, Object> buildParams() {
        Map<String, Object> map = super.buildParams();
        map.put("user_id", userId);
        map.put("server_id", serverId);
        map.put("role_id", roleId);
        map.put("role_name", roleName);
        // onlineType is sent unchecked, so any string given to the constructor or setOnlineType
        // reaches the server, and null becomes an empty string in the body.
        map.put("online_type", onlineType);

        return map;
    }

    public String getUserId() {
        return userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getOnlineType() {
        return onlineType;
    }
}
