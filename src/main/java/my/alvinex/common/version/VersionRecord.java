/*
 * Parsing needs a version string and takes background as false when it is absent. serialize writes
 * only those two fields, so loaded and isReady start from their defaults each time a record is
 * read.
 */
package my.alvinex.common.version;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The record of one updatable part (assets, native libraries, dex) in WBVersion.txt: its
 * version and whether it came by the background download.
 */
public class VersionRecord {
    public String version = "";
    public boolean background;
    public boolean loaded;
    public boolean isReady = true;

    public VersionRecord() {
    }

    public VersionRecord(String serialized) throws JSONException {
        JSONObject json = new JSONObject(serialized);
        version = json.getString("version");
        background = json.optBoolean("background");
    }

    /** The record as WBVersion.txt keeps it. */
    public String serialize() {
        try {
            return new JSONObject().put("version", version).put("background", background).toString();
        } catch (JSONException e) {
            // Gives an empty object rather than null if building the JSON fails.
            return "{}";
        }
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isReady() {
        return isReady;
    }

    public boolean isVerified() {
        // The default empty version counts as not verified, as does null.
        return version != null && !version.isEmpty();
    }
}
