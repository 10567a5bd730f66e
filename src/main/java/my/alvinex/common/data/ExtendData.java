package my.alvinex.common.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's role report (type 2 create, 3 enter, 4 level up, 7 exit); the JSON keys are the
 * field names.
 */
public class ExtendData {
    public int type;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public long roleCTime;
    public int serverId;
    public String serverName;
    public int vipLevel;
    public long roleLevelUpTime;
    public String gender;
    public String profession;
    public long professionId;
    public long power;
    public long balanceId;
    public long balanceNum;
    public String partyId;
    public String partyName;
    public long partyProfessionId;
    public String partyProfessionName;

    public static ExtendData parse(String json) {
        ExtendData data = new ExtendData();
        try {
            JSONObject o = new JSONObject(json);
            data.type = o.optInt("type");
            data.roleId = o.optString("roleId");
            data.roleName = o.optString("roleName");
            data.roleLevel = o.optString("roleLevel");
            data.roleCTime = o.optLong("roleCTime");
            data.serverId = o.optInt("serverId");
            data.serverName = o.optString("serverName");
            data.vipLevel = o.optInt("vipLevel");
            data.roleLevelUpTime = o.optLong("roleLevelUpTime");
            data.gender = o.optString("gender");
            data.profession = o.optString("profession");
            data.professionId = o.optLong("professionId");
            data.power = o.optLong("power");
            data.balanceId = o.optLong("balanceId");
            data.balanceNum = o.optLong("balanceNum");
            data.partyId = o.optString("partyId");
            data.partyName = o.optString("partyName");
            data.partyProfessionId = o.optLong("partyProfessionId");
            data.partyProfessionName = o.optString("partyProfessionName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
