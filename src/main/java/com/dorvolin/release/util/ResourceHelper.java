/*
 * Looks up resource ids by type and name at run time, reads meta-data strings declared for the
 * application and its activities, services and receivers, and reads asset text. Most id getters
 * are one-line wrappers over getResourceId, which asks Resources.getIdentifier and returns 0 for
 * unknown names. Styleable ids and arrays go through getResourceFieldValue instead, which reflects
 * over the package's generated R class. Meta-data readers share one pattern: fetch the component
 * info with GET_META_DATA, print NameNotFoundException, and return null when the info or its
 * bundle is missing.
 */
package com.dorvolin.release.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceHelper {

    private static final String TAG = "q";

    /**
     * When non-empty, getResourceId resolves names in this package instead of the context's; it
     * starts null, so by default the calling context's package is used.
     */
    private static String customPackage = null;

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    public static int getResourceId(Context context, String type, String name){
        Resources res = context.getResources();

        Log.i(TAG, "context.getPackageName() = " + context.getPackageName());
        // getIdentifier returns 0 when nothing matches, e.g. type "layout" with a misspelled name;
        // that 0 is logged and passed back to the caller unchanged.
        int resId = res.getIdentifier(name, type, !TextUtils.isEmpty(customPackage) ? customPackage : context.getPackageName());

        if (resId == 0) {
            Log.e("sswl_sdk", "资源文件读取不到！resourcesName:" + name);
        }

        return resId;
    }

    private static Object getResourceFieldValue(String packageName,String fieldName,String fieldType){
        String rClassName = packageName + ".R";
        try {
            // The generated R class has one nested class per resource type, so fieldType selects a
            // nested class by simple name, such as "styleable", and fieldName a public static
            // field in it; field.get(null) reads that static value.
            Class<?>[] classes = Class.forName(rClassName).getClasses();
            for (Class<?> nestedClass : classes) {
                if (nestedClass.getSimpleName().equals(fieldType)) {
                    Field[] fields = nestedClass.getFields();
                    for (Field field : fields) {
                        if (field.getName().equals(fieldName)) {
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when the R class, the nested type or the field is not found; exceptions are
        // printed, not rethrown.
        return null;
    }

    public static String getActivityMetaData(Activity activity,String name){
        PackageManager manager = activity.getPackageManager();
        ActivityInfo info = null;
        try {
            info = manager.getActivityInfo(activity.getComponentName(),PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A component without any meta-data elements has a null metaData bundle, so both checks
        // are needed before reading.
        if (info != null && info.metaData != null)
            return info.metaData.getString(name);
        return null;
    }

    public static String getActivityMetaData(Context mContext, String name, Class<?> cls){
        // The component is built from the caller's package and cls, so cls must be an activity
        // declared in this app's manifest, or the lookup throws NameNotFoundException and null is
        // returned.
        ComponentName componentName = new ComponentName(mContext,cls);
        PackageManager manager = mContext.getPackageManager();
        ActivityInfo info = null;
        try {
            info = manager.getActivityInfo(componentName,PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null && info.metaData != null)
            return info.metaData.getString(name);
        return null;
    }

    public static JSONObject getActivityMetaDataJson(Activity activity, String... keys) {
        PackageManager manager = activity.getPackageManager();
        ActivityInfo info = null;
        JSONObject jObj = null;
        try {
            info = manager.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            if (info != null) {
                jObj = new JSONObject();
                for (String key : keys) {
                    // JSONObject.put with a null value removes the key, so keys without a
                    // meta-data string are absent from the result rather than present as null.
                    jObj.put(key, info.metaData == null ? null : info.metaData.getString(key));
                }
            }
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            e.printStackTrace();
        }

        // Null when the activity info lookup fails; otherwise the object holding only keys that
        // had string values.
        return jObj;
    }

    public static JSONObject getApplicationMetaDataJson(Context context, String... keys){
        PackageManager manager = context.getPackageManager();
        ApplicationInfo info = null;
        JSONObject jObj = null;
        try {
            info = manager.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            if (info != null) {
                jObj = new JSONObject();
                for(int i=0; i<keys.length; i++) {
                    jObj.put(keys[i], info.metaData == null ? null : info.metaData.getString(keys[i]));
                }
            }
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            e.printStackTrace();
        }

        return jObj;
    }

    public static int getAttrId(Context context,String name){
        return TextUtils.isEmpty(name)?0:getResourceId(context,"attr",name);
    }

    public static int getStyleableId(Context context,String styleableName,String attrName){
        int retId = -1;
        if (!TextUtils.isEmpty(styleableName) && !TextUtils.isEmpty(attrName)) {
            try {
                // Styleable attribute fields are named Styleable_attr with colons turned into
                // underscores, e.g. styleable MyView and attribute android:textSize map to field
                // MyView_android_textSize, whose int value is the attribute's index in the
                // styleable array.
                String attrNewName = attrName.replaceAll(":","_");
                Object obj = getResourceFieldValue(context.getPackageName(), styleableName + "_" + attrNewName, "styleable");
                if (obj != null && obj instanceof Integer) {
                    retId = (int) obj;
                }
            } catch (Exception e) {
                Log.e("yoyo","资源文件读取不到！resourcesName:" + e);
            }
        }
        return retId;
    }

    public static String getServiceMetaData(Context mContext, String name, Class<?> cls) {
        ComponentName componentName = new ComponentName(mContext,cls);
        PackageManager manager = mContext.getPackageManager();
        ServiceInfo info = null;
        try {
            info = manager.getServiceInfo(componentName,PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null && info.metaData != null)
            return info.metaData.getString(name);
        return null;
    }

    public static String getReceiverMetaData(Context mContext, String name, Class<?> cls) {
        ComponentName componentName = new ComponentName(mContext,cls);
        PackageManager manager = mContext.getPackageManager();
        ActivityInfo info = null;
        try {
            info = manager.getReceiverInfo(componentName,PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null && info.metaData != null)
            return info.metaData.getString(name);
        return null;
    }

    public static String readAssetText(Context ctx,String name, String fileType) {
        String result = "";
        InputStream is = null;
        try {
            is = ctx.getAssets().open(name + "." + fileType);
            int length = is.available();
            byte[] buffer = new byte[length];
            // The buffer is sized by available() and filled by one read call; the bytes are
            // decoded with the platform default charset and then trimmed.
            is.read(buffer);
            result = new String(buffer).trim();
        } catch (IOException e) {
            // Any IOException, such as a missing asset, is rethrown unchecked, so callers get an
            // exception instead of the empty default.
            throw new RuntimeException(e);
        } finally {
            // Runs after both success and failure, so the stream is handed to IoUtils.close in
            // every case, including when open threw and is is still null.
            IoUtils.close(is);
        }
        return result;
    }

    public static int[] getStyleableArray(Context context,String styleableName){
        if (TextUtils.isEmpty(styleableName)) {
            return null;
        }

        int[] retStyleableArray = null;

        try {
            Object obj = getResourceFieldValue(context.getPackageName(), styleableName, "styleable");
            // The styleable field named exactly styleableName holds the int[] of attribute ids
            // used with obtainStyledAttributes; a non-array value leaves the result null.
            if (obj != null && obj instanceof int[]) {
                retStyleableArray = (int[]) obj;
            }
        } catch (Exception e) {
            Log.e("yoyo","资源文件读取不到！resourcesName:" + e);
        }

        return retStyleableArray;
    }

    public static int getDimenId(Context context,String name){
        return getResourceId(context,"dimen",name);
    }

    public static int getColorId(Context context,String name){
        return getResourceId(context,"color",name);
    }

    public static int getArrayId(Context context,String name){
        return getResourceId(context,"array",name);
    }

    public static int getStringId(Context context,String name){
        return getResourceId(context,"string",name);
    }

    public static int getBoolId(Context context,String name){return getResourceId(context,"bool",name);}

    public static String getStringValue(Context context,String stringName){
        String retStr = "";
        try {
            // An unknown name gives id 0, getString then throws Resources.NotFoundException, and
            // the catch leaves the empty-string result.
            retStr = context.getResources().getString(getResourceId(context,"string",stringName));
        } catch (Exception e) {
            Log.e("yoyo","资源文件读取不到！resourcesName:" + stringName);
        }
        return retStr;
    }

    public static int getIdId(Context context,String name){
        return getResourceId(context,"id",name);
    }

    public static int getDrawableId(Context context,String name){
        return getResourceId(context,"drawable",name);
    }

    public static int getAnimId(Context context,String name){
        return getResourceId(context,"anim",name);
    }

    public static int getStyleId(Context context,String name){
        return getResourceId(context,"style",name);
    }

    public static int getRawId(Context context,String resName){
        return getResourceId(context,"raw",resName);
    }

    public static int getIntegerId(Context context, String intName){
        return getResourceId(context, "integer", intName);
    }

    public static String getApplicationMetaData(Context context, String name){
        PackageManager manager = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = manager.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null && info.metaData != null)
            return info.metaData.getString(name);
        return null;
    }
}
