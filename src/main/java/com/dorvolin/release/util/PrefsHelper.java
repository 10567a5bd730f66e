/*
 * Stores and reads typed values in named SharedPreferences files opened in private mode. Each put
 * method wraps its single key and value in a HashMap and hands it to commitValues, which picks the
 * typed Editor call from the value's runtime class and commits synchronously. char and double have
 * no native SharedPreferences type, so they are written as strings and parsed back on read.
 * Getters fall back to the empty string, 0, 0f or false when the key is absent.
 */
package com.dorvolin.release.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PrefsHelper {

    /**
     * 获取SharedPreferences
     * @param name  SharedPreferences的文件名
     */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app; every method here opens files the
        // same way, so they all share one store per name.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 获取string数据
     * @param name  SharedPreferences的文件名
     */
    public static String getString(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * 获取char数据
     * @param name  SharedPreferences的文件名
     */
    public static char getChar(Context context, String name, String key) {
        // Reads the first character of the stored string; putChar writes exactly one character
        // through String.valueOf.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "").charAt(0);
    }

    /**
     * 添加char数据
     * @param name  SharedPreferences的文件名
     */
    public static boolean putChar(Context context, String name, String key, char value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, String.valueOf(value));
        return commitValues(context, name, map);
    }

    /**
     * 获取double数据
     * @param name  SharedPreferences的文件名
     */
    public static double getDouble(Context context, String name, String key) {
        // The double is stored as its String.valueOf text, e.g. 1.5 as "1.5", and parsed back; an
        // absent key parses the default "0" to 0.0, while a non-numeric string under the key makes
        // Double.valueOf throw NumberFormatException.
        return Double.valueOf(context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "0"));
    }

    /**
     * 添加double数据
     * @param name  SharedPreferences的文件名
     */
    public static boolean putDouble(Context context, String name, String key, double value) {
        Map<String, Object> map = new HashMap<>();
        // Stored as text because commitValues has no double branch; a raw Double would reach its
        // String cast.
        map.put(key, String.valueOf(value));
        return commitValues(context, name, map);
    }

    /**
     * 获取int数据
     * @param name  SharedPreferences的文件名
     */
    public static int getInt(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * 添加int数据
     * @param name  SharedPreferences的文件名
     */
    public static boolean putInt(Context context, String name, String key, int value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return commitValues(context, name, map);
    }

    /**
     * 获取long数据
     * @param name  SharedPreferences的文件名
     */
    public static long getLong(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, 0);
    }

    /**
     * 添加long数据
     * @param name  SharedPreferences的文件名
     */
    public static boolean putLong(Context context, String name, String key, long value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return commitValues(context, name, map);
    }

    /**
     * 获取float数据
     * @param name  SharedPreferences的文件名
     */
    public static float getFloat(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getFloat(key, 0f);
    }

    /**
     * 添加float数据
     * @param name  SharedPreferences的文件名
     */
    public static boolean putFloat(Context context, String name, String key, Float value) {
        Map<String, Object> map = new HashMap<>();
        // A null Float matches no instanceof branch and reaches putString with null, which
        // SharedPreferences treats as removing the key.
        map.put(key, value);
        return commitValues(context, name, map);
    }

    /**
     * 添加String数据
     * @param name  SharedPreferences的文件名
     */
    public static boolean putString(Context context,String name, String key, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return commitValues(context, name, map);
    }

    /**
     * 获取boolean数据
     * @param name  SharedPreferences的文件名
     */
    public static boolean getBoolean(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * 添加boolean数据
     * @param name  SharedPreferences的文件名
     */
    public static boolean putBoolean(Context context, String name, String key, boolean value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return commitValues(context, name, map);
    }

    /**
     * 添加Map
     * @param name  SharedPreferences的文件名
     */
    public static boolean putAll(Context context, String name, Map<String, ?> map) {
        // Every value in the map must be an Integer, Long, Boolean, Float or String; any other
        // type fails the String cast in commitValues with ClassCastException before commit, so no
        // entry from the map is saved.
        return commitValues(context, name, map);
    }

    /**
     * 获取SharedPreferences.Editor
     * @param name  SharedPreferences的文件名
     */
    public static Editor getEditor(Context context, String name) {
        return getSharedPreferences(context, name).edit();
    }

    /**
     *  key,value组合存储到SharedPreferences
     */
    private static boolean commitValues(Context context, String name, Map<String, ?> map) {
        Editor editor = getEditor(context, name);

        Iterator<? extends Map.Entry<String, ?>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ?> entry = it.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            // Null values and strings fall through to the final else, and a null string passed to
            // putString removes the key.
            if (value instanceof Integer)
                editor.putInt(key, (Integer) value);
            else if (value instanceof Long)
                editor.putLong(key, (Long) value);
            else if (value instanceof Boolean)
                editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Float)
                editor.putFloat(key, (Float)value);
            else
                editor.putString(key, (String) value);
        }

        // commit writes synchronously and returns false on failure; a failed first commit is tried
        // once more and that second result is returned.
        if (!editor.commit())
            return editor.commit();

        return true;
    }

    /**
     * 获取所有内容
     *
     * @param name  SharedPreferences的文件名
     */
    public static Map<String, ?> getAll(Context context, String name, Map<String, ?> map) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
    }

}
