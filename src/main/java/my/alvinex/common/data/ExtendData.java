package my.alvinex.common.data;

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
        return GameJson.fill(new ExtendData(), json);
    }
}
