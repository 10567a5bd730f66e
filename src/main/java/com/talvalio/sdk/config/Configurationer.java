package com.talvalio.sdk.config;

import com.talvalio.sdk.log.Logger;

import java.io.InputStream;
import java.util.Properties;

/**
 * The channel settings, read from the asset talvalio_config.properties (on the class path, so they
 * can be read before any Context exists).
 */
public final class Configurationer {

    private static Configurationer instance;

    private final Properties settings = new Properties();

    private Configurationer() {
        try {
            InputStream in = Configurationer.class.getResourceAsStream("/assets/talvalio_config.properties");
            settings.load(in);
            in.close();
        } catch (Exception e) {
            Logger.dev().e("channel settings not read: " + e);
        }
    }

    public static synchronized Configurationer getInstance() {
        if (instance == null) {
            instance = new Configurationer();
        }
        return instance;
    }

    public String getGame_appid() {
        return settings.getProperty("game_appid");
    }

    public String getChannel_id() {
        return settings.getProperty("channel_id");
    }

    public String getPackage_id() {
        return settings.getProperty("package_id");
    }

    /** The channel's path segment in the API URLs. */
    public String getSdkchannel() {
        return settings.getProperty("sdkchannel");
    }

    public String getChannel_name() {
        return settings.getProperty("channel_name");
    }
}
