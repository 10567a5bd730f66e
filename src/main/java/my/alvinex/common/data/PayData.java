package my.alvinex.common.data;

/**
 * The game's pay request; the JSON keys are the field names.
 */
public class PayData {
    public String productId;
    public String productName;
    public String productDesc;
    public String price;
    public String serverName;
    public String roleId;
    public String serverId;
    public String roleName;
    public String roleLevel;
    public String vipLevel;
    public String cpOrderId;
    public String extend;
    public String cpSendGoldUrl;

    public static PayData parse(String json) {
        return GameJson.fill(new PayData(), json);
    }
}
