/*
 * Maps each numeric channel id to the fully qualified class name of its SDK implementation, so the
 * name can be resolved from an id alone.
 */
package com.dorvolin.release.constant;

import com.dorvolin.release.util.Logger;

public enum ChannelType {
    SDKTEMPLATE(0, "com.dorvolin.templatesdk.SDKTemplate"),
    SSWL(1, "com.dorvolin.channel.SSWLSdk"),
    OPPO(2, "com.dorvolin.channel.OPPOSdk"),
    VIVO(3, "com.dorvolin.channel.VIVOSdk"),
    YYB(4, "com.dorvolin.channel.YYBSdk"),
    YYBNEW(5, "com.dorvolin.channel.yyb.YYBSdk"),
    OPPONEW(6, "com.dorvolin.channel.oppo.OPPOSdk"),
    VIVONEW(7, "com.dorvolin.channel.vivo.VIVOSdk");

    private ChannelType(int channelId, String className) {
        this.channelId = channelId;
        this.className = className;
    }

    /**
     * 渠道类id
     */
    private int channelId;

    /**
     * 渠道类名称
     */
    private String className;

    /**
     * Scans values() in declaration order and returns the first match, e.g. 3 gives
     * com.dorvolin.channel.VIVOSdk; an unknown id such as 8 logs an error and returns an empty
     * string instead of null or throwing.
     */
    public static String getClassName(int channelId){
        ChannelType[] channelTypes = ChannelType.values();
        for (ChannelType channelType:channelTypes){
            if (channelType.channelId == channelId){
                return channelType.className;
            }
        }
        Logger.error("没找到channelId:"+channelId+"对应的实体类");
        return "";
    }
}
