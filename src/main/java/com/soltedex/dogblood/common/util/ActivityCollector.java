/*
 * Keeps one static list of activities so the app can finish all of them at once. exitApp uses it
 * before killing its own process, and restartApp uses it before relaunching the package's launch
 * activity. Activities must call addActivity when created and removeActivity when destroyed, or
 * finishAllActivities will miss or retain them. Nothing here synchronizes access to the list.
 */
package com.soltedex.dogblood.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理工具类，可以完全退出整个程序
 */
public class ActivityCollector {
    private static final String TAG = ActivityCollector.class.getSimpleName();
    /**
     * Holds strong references, so an activity that never calls removeActivity stays reachable from
     * here.
     */
    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
        Log.d(TAG, "add:" + activity.getClass().getSimpleName());
    }

    public static void removeActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            Log.d(TAG, "remove:" + activity.getClass().getSimpleName());
        }
    }

    public static void exitApp(Context context) {
        // Runs before the activities are finished and the process is killed, because killProcess
        // ends the process without running any further code.
        MobclickAgent.onKillProcess(context);
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void finishAllActivities() {
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * 重启应用
     */
    public static void restartApp(Context context, String packageName) {
        finishAllActivities();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // CLEAR_TOP makes an already running launch activity come to the top, dropping any
        // activities above it in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
