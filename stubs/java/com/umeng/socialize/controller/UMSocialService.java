// Stand-in for the Umeng social sign-in and share service (a service not rebuilt): sign-in answers with an account
// id derived from the platform and this device and app, and a token it makes; a share records its text and reports
// success.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UMSocialService {

    /** Answer of a sign-in, on the main thread. */
    public interface UMAuthListener {
        void onComplete(SHARE_MEDIA platform, String openId, String token, String nickName);
    }

    /** Answer of a share, on the main thread. */
    public interface SnsPostListener {
        void onComplete(SHARE_MEDIA platform, boolean success);
    }

    /** Sign-in here answers through its listener, so no platform app's activity result is awaited. */
    public static class Config {
        public UMSsoHandler getSsoHandler(int requestCode) {
            return null;
        }
    }

    /** What was shared so far, "platform: text" an entry, as the platforms received it. */
    public static final List<String> SHARED = new ArrayList<String>();

    private final Config config = new Config();
    private String shareContent;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Config getConfig() {
        return config;
    }

    /**
     * Signs in on the platform. The open id is the platform name, "_" and a hash stable for this device, app and
     * platform; the nickname is the platform name and the hash's first six characters; the token is new each time.
     */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String hash = UUID.nameUUIDFromBytes((androidId + "/" + context.getPackageName() + "/" + platform)
                .getBytes()).toString().replace("-", "");
        final String token = UUID.randomUUID().toString();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, platform + "_" + hash, token, platform + "_" + hash.substring(0, 6));
            }
        });
    }

    /** The text the next share sends. */
    public void setShareContent(String content) {
        shareContent = content;
    }

    /** Shares to the platform. */
    public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
        SHARED.add(platform + ": " + shareContent);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, true);
            }
        });
    }
}
