/*
 * Decides whether an activity is the game's main one by comparing its component name with the
 * shared static gameComponent.
 */
package com.dorvolin.release.constant;

import android.app.Activity;
import android.content.ComponentName;

/**
 * 游戏主activity校验
 */
public class GameActivityChecker {

    public static ComponentName gameComponent;

    /**
     * Returns false for a null activity or component; while gameComponent is still null, equals
     * yields false for every activity.
     */
    public static boolean isGameActivity(Activity activity){
        boolean result = true;
        if (activity == null || activity.getComponentName() == null){
            result = false;
        }else {
            ComponentName componentName = activity.getComponentName();
            if (componentName.equals(gameComponent)){
                result = true;
            }else {
                result = false;
            }
        }
        return result;
    }

}
