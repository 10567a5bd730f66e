/*
 * Gives a single, lazily created holder for the support chat page address, which callers read and
 * may overwrite through the public url field.
 */
package com.talvalio.sdk.web;

public final class ChatConfig {

    private static ChatConfig instance;

    public String url;

    public ChatConfig() {
        url = "http://chat.example/chatIndex?kefu_id=support_agent&ent_id=2";
    }

    public static synchronized ChatConfig getInstance() {
        if (instance == null) {
            instance = new ChatConfig();
        }
        return instance;
    }
}
