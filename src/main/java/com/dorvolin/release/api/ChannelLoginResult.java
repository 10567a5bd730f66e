/*
 * Holds a channel's login outcome as a chainable bean: each setter returns the same instance, so a
 * caller can build one in a single expression such as new
 * ChannelLoginResult().setAge(18).setFinalResult(true). Until set, age and underage stay at -1 and
 * isFinalResult stays false, and toString prints all four fields.
 */
package com.dorvolin.release.api;

import java.io.Serializable;
import java.util.TreeMap;

public class ChannelLoginResult implements Serializable {

    /**
     * 渠道登录数据
     */
    private TreeMap<String, Object> channelData;

    public ChannelLoginResult setAge(int age) {
        this.age = age;
        return this;
    }

    /**
     * The map is stored by reference, so later changes the caller makes to it show through
     * getChannelData; being a TreeMap, its toString lists keys in sorted order.
     */
    public ChannelLoginResult setChannelData(TreeMap<String, Object> channelData) {
        this.channelData = channelData;
        return this;
    }

    public ChannelLoginResult setFinalResult(boolean finalResult) {
        isFinalResult = finalResult;
        return this;
    }

    /**
     * 年龄标记，默认 -1
     */
    private int age = -1;

    /**
     * 未成年标记，默认 -1
     */
    private int underage = -1;

    /**
     * 是否是最终结果
     */
    private boolean isFinalResult = false;

    public TreeMap<String, Object> getChannelData() {
        return channelData;
    }

    public int getAge() {
        return age;
    }

    public ChannelLoginResult setUnderage(int underage) {
        this.underage = underage;
        return this;
    }

    public int getUnderage() {
        return underage;
    }

    public boolean isFinalResult() {
        return isFinalResult;
    }

    @Override
    public String toString() {
        return "ChannelLoginResult{" +
                "channelData=" + channelData +
                ", age=" + age +
                ", underage=" + underage +
                ", isFinalResult=" + isFinalResult +
                '}';
    }
}
