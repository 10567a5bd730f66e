/*
 * Bundles one login's channel user id, channel id, age flag, time value and sign; the only
 * constructor takes all five, and each can be replaced later through its setter.
 */
package com.dorvolin.release.bean;

import java.io.Serializable;

public class LoginResult implements Serializable{

    /**
     * 用于校验登录的正确性
     */
    private String sign;

    /**
     * 渠道用户 id
     */
    private String channelUid;

    /**
     * 成年标记
     */
    private int age;

    private int channelId;

    private int time;

    /**
     * Argument order is uid, channelId, age, time, sign, which differs from the field declaration
     * order; age and time are adjacent ints, so (uid, 3, 900, 18, s) compiles as silently as the
     * intended (uid, 3, 18, 900, s).
     */
    public LoginResult(String channelUid, int channelId, int age, int time, String sign) {
        this.channelUid = channelUid;
        this.channelId = channelId;
        this.age = age;
        this.time = time;
        this.sign = sign;
    }

    public int getAge() {
        return age;
    }

    public int getChannelId(){
        return channelId;
    }

    public String getChannelUid(){
        return channelUid;
    }

    public String getSign() {
        return sign;
    }

    public int getTime() {
        return time;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setChannelUid(String channelUid){
        this.channelUid = channelUid;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Prints all five fields; string fields are quoted, so a null uid shows as channelUid='null'.
     */
    @Override
    public String toString() {
        return "LoginResult{" +
                "sign='" + sign + '\'' +
                ", channelUid='" + channelUid + '\'' +
                ", age=" + age +
                ", channelId=" + channelId +
                ", time=" + time +
                '}';
    }

}
