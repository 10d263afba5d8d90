/*
 * Sends the user to a screen when they tap a push notification. onReceive keeps the context and
 * passes the notification's extra JSON to openTargetActivity. That method has parseExtras read a
 * type and a comment id, then starts either the comment detail screen or the main screen. The
 * parsed values sit in fields, so parseExtras must run before the switch reads them.
 */
package com.soltedex.dogblood;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.soltedex.dogblood.module.main.MainActivity;
import com.soltedex.dogblood.module.tabmodule.hot.Activity_Comment_Detail;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    /**
     * Starts at 1; parseExtras overwrites it with the "type" field, which optInt turns into 0 when
     * the field is absent.
     */
    private int pushType = 1;
    private String commentId;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        this.context = context;
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // Only a notification the user opened leads to a screen
        if (!JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())
                && JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            openTargetActivity(extra);
        }
    }

    private boolean parseExtras(String extra) {
        boolean hasCommentId = false;
        JSONObject jsonObject;

        if (!TextUtils.isEmpty(extra)) {
            try {
                jsonObject = new JSONObject(extra);
                pushType = jsonObject.optInt("type");
                commentId = jsonObject.optString("CommentId");

                if (!TextUtils.isEmpty(commentId)) {
                    hasCommentId = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return hasCommentId;
    }

    private void openTargetActivity(String extra) {
        // With no usable CommentId the type is forced to 10, which falls to the default branch;
        // e.g. {"type":2} opens MainActivity, while {"type":2,"CommentId":"57"} opens the detail
        // screen with id 57.
        if (!parseExtras(extra)) {
            pushType = 10;
        }
        Intent intent = new Intent();
        // A receiver's context is not an activity, so NEW_TASK is needed to start one from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch (pushType) {
            case 1:
            case 2:
            case 3:
                intent.setClass(context, Activity_Comment_Detail.class);
                intent.putExtra("CommentId", commentId);
                break;
            default:
                intent.setClass(context, MainActivity.class);
        }
        context.startActivity(intent);
    }

}
