/*
 * Carries a game role's state for reporting: the event type, identity, level, server, vip,
 * progress, profession, power, currency balance and guild details. It is built by chaining
 * setters, each returning this, and then read through getters or toString. Many text fields start
 * as the default text "无" rather than null, while type, roleId and serverId start null and numeric
 * fields start at 0, so an unset value shows up as null only for those three strings.
 */
package com.dorvolin.release.bean;

import java.io.Serializable;

public class RoleParam implements Serializable {

    /**
     * The four values meant for type; setType takes any string and does not check it against them.
     */
    public static final String TYPE_CREATE_ROLE = "createRole";

    public static final String TYPE_ENTER_SERVER = "enterServer";

    public static final String TYPE_EXIT_SERVER = "exitServer";

    public static final String TYPE_LEVEL_UP = "levelUp";

    /**
     * 角色相关操作的类型
     */
    private String type;

    /**
     * 角色 id
     */
    private String roleId;

    /**
     * 角色名称
     */
    private String roleName = "无";

    /**
     * 角色等级
     */
    private int roleLevel;

    /**
     * 角色创建时间
     */
    private long roleCTime = System.currentTimeMillis() / 1000;

    /**
     * 区服 id
     */
    private String serverId;

    /**
     * 区服名称
     */
    private String serverName = "无";

    /**
     * Vip
     */
    private int vipLevel;

    /**
     * 最近一次等级提升时间
     */
    private long roleLevelUpTime;

    /**
     * 章节
     */
    private String chapter = "无";

    /**
     * 性别
     */
    private String gender = "无";

    /**
     * 角色职业
     */
    private String profession = "无";

    /**
     * 角色通用职业 id
     */
    private long professionId;

    /**
     * 战力
     */
    private long power;

    /**
     * 当前拥有的货币或虚拟币种类 id
     */
    private long balanceId;

    /**
     * 当前货币或虚拟币名称
     */
    private String balanceName = "无";

    /**
     * 角色当前拥有的货币或虚拟币数量
     */
    private long balanceNum;

    /**
     * 角色公会 id
     */
    private long partyId;

    /**
     * 角色公会名称
     */
    private String partyName = "无";

    /**
     * 角色公会职位 id
     */
    private long partyProfessionId;

    /**
     * 角色公会职位名称
     */
    private String partyProfessionName = "无";

    /**
     * 角色其它等级
     */
    private int roleOtherLevel;

    /**
     * Does nothing itself; every default comes from a field initialiser, including roleCTime,
     * which is read from the clock at the moment this object is built.
     */
    public RoleParam() {

    }

    public long getBalanceId() {
        return balanceId;
    }

    public String getBalanceName() {
        return balanceName;
    }

    public long getBalanceNum() {
        return balanceNum;
    }

    public String getChapter() {
        return chapter;
    }

    public String getGender() {
        return gender;
    }

    public long getPartyId() {
        return partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public long getPartyProfessionId() {
        return partyProfessionId;
    }

    public String getPartyProfessionName() {
        return partyProfessionName;
    }

    public long getPower() {
        return power;
    }

    public String getProfession() {
        return profession;
    }

    public long getProfessionId() {
        return professionId;
    }

    /**
     * Unless setRoleCTime overrides it, returns whole seconds taken when this object was built: a
     * clock reading of 1700000000999 ms becomes 1700000000, so a RoleParam created long before it
     * is sent reports that earlier time.
     */
    public long getRoleCTime() {
        return roleCTime;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    /**
     * Defaults to 0, not to the creation time, so a level-up event sent without setRoleLevelUpTime
     * reports 0.
     */
    public long getRoleLevelUpTime() {
        return roleLevelUpTime;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleOtherLevel() {
        return roleOtherLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getType() {
        return type;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /**
     * balanceId, balanceName and balanceNum describe one currency together, yet each is set on its
     * own with no check that they agree.
     */
    public RoleParam setBalanceId(long balanceId) {
        this.balanceId = balanceId;
        return this;
    }

    public RoleParam setBalanceName(String balanceName) {
        this.balanceName = balanceName;
        return this;
    }

    public RoleParam setBalanceNum(long balanceNum) {
        this.balanceNum = balanceNum;
        return this;
    }

    public RoleParam setChapter(String chapter) {
        this.chapter = chapter;
        return this;
    }

    public RoleParam setGender(String gender) {
        this.gender = gender;
        return this;
    }

    /**
     * Guild fields default to 0 and "无", so a role with no guild can leave them all unset.
     */
    public RoleParam setPartyId(long partyId) {
        this.partyId = partyId;
        return this;
    }

    public RoleParam setPartyName(String partyName) {
        this.partyName = partyName;
        return this;
    }

    public RoleParam setPartyProfessionId(long partyProfessionId) {
        this.partyProfessionId = partyProfessionId;
        return this;
    }

    public RoleParam setPartyProfessionName(String partyProfessionName) {
        this.partyProfessionName = partyProfessionName;
        return this;
    }

    public RoleParam setPower(long power) {
        this.power = power;
        return this;
    }

    public RoleParam setProfession(String profession) {
        this.profession = profession;
        return this;
    }

    public RoleParam setProfessionId(long professionId) {
        this.professionId = professionId;
        return this;
    }

    /**
     * Overwrites the clock value taken at construction; the value is stored as given, so passing
     * milliseconds instead of seconds goes undetected.
     */
    public RoleParam setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
        return this;
    }

    public RoleParam setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    /**
     * Any int is accepted; nothing ties it to roleOtherLevel or roleLevelUpTime.
     */
    public RoleParam setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public RoleParam setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
        return this;
    }

    public RoleParam setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public RoleParam setRoleOtherLevel(int roleOtherLevel) {
        this.roleOtherLevel = roleOtherLevel;
        return this;
    }

    public RoleParam setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    /**
     * Passing null replaces the "无" default with null; the same holds for every text setter whose
     * field has a "无" default.
     */
    public RoleParam setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    /**
     * Stores any string; pass one of the TYPE_ constants, since nothing here maps or checks the
     * value.
     */
    public RoleParam setType(String type) {
        this.type = type;
        return this;
    }

    public RoleParam setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    /**
     * Prints all 22 fields in declaration order, quoting the string fields, so a never-set type
     * appears as type='null'.
     */
    @Override
    public String toString() {
        return "RoleParam{" +
                "type='" + type + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", roleCTime=" + roleCTime +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", vipLevel=" + vipLevel +
                ", roleLevelUpTime=" + roleLevelUpTime +
                ", chapter='" + chapter + '\'' +
                ", gender='" + gender + '\'' +
                ", profession='" + profession + '\'' +
                ", professionId=" + professionId +
                ", power=" + power +
                ", balanceId=" + balanceId +
                ", balanceName='" + balanceName + '\'' +
                ", balanceNum=" + balanceNum +
                ", partyId=" + partyId +
                ", partyName='" + partyName + '\'' +
                ", partyProfessionId=" + partyProfessionId +
                ", partyProfessionName='" + partyProfessionName + '\'' +
                ", roleOtherLevel=" + roleOtherLevel +
                '}';
    }

}
