// Stand-in for the Umeng analytics agent (a service not rebuilt): keeps the reported events in memory.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    /** Events reported so far, e.g. "resume:SplashActivity". */
    public static final List<String> EVENTS = new ArrayList<String>();

    public static void openActivityDurationTrack(boolean open) {
        record("activityDurationTrack:" + open, null);
    }

    public static void onResume(Context context) {
        record("resume", context);
    }

    public static void onPause(Context context) {
        record("pause", context);
    }

    public static void onKillProcess(Context context) {
        record("kill", context);
    }

    private static synchronized void record(String event, Context context) {
        EVENTS.add(context == null ? event : event + ":" + context.getClass().getSimpleName());
    }
}
