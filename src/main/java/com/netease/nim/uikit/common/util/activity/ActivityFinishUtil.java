/*
 * Keeps a static list of activities that callers register and unregister, then finishes every
 * listed activity or only those whose local class name is not excluded.
 */
package com.netease.nim.uikit.common.util.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * activity结束工具类
 **/
public class ActivityFinishUtil {
    /**
     * Shared across all callers; entries stay until removeActivity is called, and adding the same
     * activity twice lists it twice.
     */
    private static List<Activity> activityList = new ArrayList<>();
    public ActivityFinishUtil() {
    }
    /** 结束所有activity **/
    public static void finishAllActivity() {
        for (Activity activity : activityList){
            activity.finish();
        }
    }
    /** 结束除指定类名之外的所有activity **/
    public static void finishOtherAllActivity(List<String> excludeActivities) {
        for (Activity activity : activityList){
            // Matching uses getLocalClassName, so excluded names must be given in that form.
            if(excludeActivities.contains(activity.getLocalClassName())){
                continue;
            }
            activity.finish();
        }
    }

    /** 添加 **/
    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }
    /** 移除 **/
    public static void removeActivity(Activity activity) {
        // Removes only the first matching entry.
        activityList.remove(activity);
    }
}
