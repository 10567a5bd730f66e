/*
 * Level-up report built by GameApi.roleLevelUp. It holds the same seven user, server, role and
 * level values as the role-creation report and adds them to BaseRequest's common parameters for
 * sorting and signing. All levels are plain strings, sent as received, and nulls become empty
 * strings in the body. It posts to the roleLevelUp endpoint with no extra parameters, so the body
 * has no channel_info.
 */
package com.dorvolin.release.api.request;

import android.content.Context;

import java.util.Map;

public class RoleLevelUpRequest extends BaseRequest {

    /**
     * 用户id
     */
    private String userId;

    /**
     * 角色id
     */
    private String roleId;

    /**
     * 服务器id
     */
    private String serverId;

    /**
     * 角色名
     */
    private String roleName;

    /**
     * 角色等级
     */
    private String roleLevel;

    /**
     * 角色vip等级
     */
    private String vipLevel;

    /**
     * 其他等级
     */
    private String otherLevel;

    /**
     * serverId, roleName and roleId arrive in that parameter order but are assigned roleId first.
     * Callers must follow the parameter order, as GameApi does.
     */
    public RoleLevelUpRequest(Context context, String userId, String serverId, String roleName, String roleId, String roleLevel, String vipLevel, String otherLevel) {
        super(context);
        this.userId = userId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.otherLevel = otherLevel;
    }

    @Override
    public String getUrlTemplate() {
        return "https://api.sdk.example/api/index/roleLevelUp/package_id/{package_id}";
    }

    @Override
    public Map<String, Object> getExtraParams() {
        return null;
    }

    @Override
    public Map<String, Object> buildParams() {
        // The common map is rebuilt on each call before these seven keys are added, and none of
        // them overwrite a common key.
        Map<String, Object> map = super.buildParams();

        map.put("user_id", userId);
        map.put("server_id", serverId);
        map.put("role_id", roleId);
        map.put("role_name", roleName);
        map.put("role_level", roleLevel);
        map.put("vip_level", vipLevel);
        map.put("other_level", otherLevel);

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

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getOtherLevel() {
        return otherLevel;
    }
}
