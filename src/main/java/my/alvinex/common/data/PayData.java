package my.alvinex.common.data;

import org.json.JSONException;
import org.json.JSONObject;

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
        PayData data = new PayData();
        try {
            JSONObject o = new JSONObject(json);
            data.productId = o.optString("productId");
            data.productName = o.optString("productName");
            data.productDesc = o.optString("productDesc");
            data.price = o.optString("price");
            data.serverName = o.optString("serverName");
            data.roleId = o.optString("roleId");
            data.serverId = o.optString("serverId");
            data.roleName = o.optString("roleName");
            data.roleLevel = o.optString("roleLevel");
            data.vipLevel = o.optString("vipLevel");
            data.cpOrderId = o.optString("cpOrderId");
            data.extend = o.optString("extend");
            data.cpSendGoldUrl = o.optString("cpSendGoldUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
