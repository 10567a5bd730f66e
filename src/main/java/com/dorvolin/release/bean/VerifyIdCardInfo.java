/*
 * Holds real-name check data as four ints: verified flag, age flag, underage flag and play time.
 * Unlike ChannelLoginResult nothing defaults to -1; every value comes from the constructor and can
 * be replaced by its setter.
 */
package com.dorvolin.release.bean;

public class VerifyIdCardInfo {

    /**
     * 是否已实名认证
     */
    private int isVerified;

    /**
     * 用户的年龄标记
     */
    private int age;

    /**
     * 是否未成年
     */
    private int underage;
    /**
     * 游戏时长
     */
    private int playTime;

    /**
     * Argument order is isVerified, age, underage, playTime; all four are ints, so a swapped order
     * compiles unnoticed.
     */
    public VerifyIdCardInfo(int isVerified, int age, int underage, int playTime) {
        this.isVerified = isVerified;
        this.age = age;
        this.underage = underage;
        this.playTime = playTime;
    }

    public int getAge() {
        return age;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public int getPlayTime() {
        return playTime;
    }

    public int getUnderage() {
        return underage;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setIsVerified(int isVerified) {
        this.isVerified = isVerified;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setUnderage(int underage) {
        this.underage = underage;
    }
}
