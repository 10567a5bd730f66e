package my.alvinex.common.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * The game's JSON: each public field of the data object takes the key of its name.
 */
final class GameJson {
    static <T> T fill(T data, String json) {
        try {
            JSONObject values = new JSONObject(json);
            for (Field field : data.getClass().getFields()) {
                String key = field.getName();
                Class<?> type = field.getType();
                field.set(data, type == int.class ? (Object) values.optInt(key) : type == long.class ? (Object) values.optLong(key) : values.optString(key));
            }
        } catch (JSONException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return data;
    }
}
