/*
 * Holds the endpoint addresses the SDK posts to. The login, order and real-name addresses embed
 * Configurationer's sdkchannel value. That value is read once, when the class is first loaded, so
 * the configuration must be ready before any field here is first touched.
 */
package com.talvalio.sdk.url;

import com.talvalio.sdk.config.Configurationer;

public final class ApiUrls {
    public static String loginUrl = "https://user-api.example/"+ Configurationer.getInstance().getSdkchannel()+"/v2/user/login";
    public static String createOrderUrl ="https://pay-api.example/"+ Configurationer.getInstance().getSdkchannel()+"/v2/game/create_order";
    public static String realnameUrl = "https://user-api.example/"+Configurationer.getInstance().getSdkchannel()+"/v2/other/realname"; // 实名认证
    public static String redPointUrl = "https://bbs-api.example/v1/notice/gameRedPointStatus"; // 获取红点
    public static String buriedPointUrl = "http://log-test.example/logstores/buried-point/track"; // 埋点
    public static String sensitiveWordUrl = "https://safety.example/sensitive_word"; // 敏感词
    public static String activationUrl = "http://log.example/logstores/activation/track"; // 激活上传
    public static String roleInfoUrl = "https://log.example/logstores/role-info/track"; // 角色信息上传
    public static String httpCodeUrl = "https://log.example/logstores/http-code/track"; // http错误码日志上传
}
