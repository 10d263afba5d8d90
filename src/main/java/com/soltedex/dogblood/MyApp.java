/*
 * Sets up the process at start: onCreate first applies a stored hot-fix patch, then publishes the
 * instance, picks the analytics channel, configures the image loader, starts push and resolves the
 * server host. Push setup registers the logged-in user's id as the alias, and a callback plus a
 * Handler retry that registration after a timeout. serverHost is static and read by ApiUrls, but
 * it is only set at the end of onCreate, so code reading it during earlier steps sees null.
 */
package com.soltedex.dogblood;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alipay.euler.andfix.patch.PatchManager;
import com.base.util.AppLogger;
import com.base.util.ChannelUtil;
import com.soltedex.dogblood.common.AppPaths;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.common.util.MultiImageLoader;
import com.soltedex.dogblood.common.util.NetworkUtil;
import com.soltedex.dogblood.module.common.Entity.Patch_Attribute_Entity;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Set;

import org.json.JSONObject;

public class MyApp extends Application {
    private static String CHANNEL_PREFIX = "channel_";
    public static String channelName;
    public static String appKey;
    public static String serverHost;
    public static MyApp instance;
    private AppPreferences dataManager;
    private static final String TAG = "JPush";
    /**
     * Message 100 carries the alias in obj and resubmits it to JPush; tagAliasCallback posts it
     * after a timeout. The no-argument Handler binds to the looper of the thread that constructs
     * the application.
     */
    private Handler aliasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    String alias = (String) msg.obj;
                    JPushInterface.setAliasAndTags(MyApp.this, alias, null, tagAliasCallback);
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        dataManager = AppPreferences.getInstance(this);
        // A patch is applied only when preferences hold a saved patch entity. Its file is deleted
        // only after addPatch returns; if any step throws, the error is logged, startup continues
        // without the patch and the file is kept.
        Patch_Attribute_Entity patchEntity = dataManager.getPatchEntity();
        if (patchEntity != null) {
            String filePath = patchEntity.FilePath;
            try {
                Log.i("MyApp", "开始加载~");
                PatchManager mAndFixManager = new PatchManager(this);
                // Patches are loaded after init with the package name, and only then is the new
                // file added.
                mAndFixManager.init(this.getPackageName());
                mAndFixManager.loadPatch();
                mAndFixManager.addPatch(filePath);
                Log.i("MyApp", "加载成功~");
                File file = new File(filePath);
                if(file!=null&&file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                Log.e("MyApp", "添加补丁失败~");
            }
        }

        // Set only after the patch step, so anything reading MyApp.instance during patch loading
        // on a fresh process sees null.
        instance = this;
        AppLogger.enabled = BuildConfig.ENABLE_LOG;

        initChannel();
        initImageLoader(this.getApplicationContext());
        MobclickAgent.openActivityDurationTrack(false);
        AnalyticsConfig.enableEncrypt(true);
        initJPush();
        initHost();
        AppLogger.debug(AnalyticsConfig.getAppkey(this));
    }

    private void initChannel() {
        AppLogger.debug("channel current:" + AnalyticsConfig.getChannel(this));
        // A non-empty channel found under the "channel_" prefix replaces the analytics channel; an
        // empty result keeps the existing one.
        String channelFromFile = ChannelUtil.getChannel(this, CHANNEL_PREFIX);

        if (!TextUtils.isEmpty(channelFromFile)) {
            AnalyticsConfig.setChannel(channelFromFile);
            AppLogger.debug("channel Changed:" + AnalyticsConfig.getChannel(this));
        }
    }

    private void initHost() {
        // The host comes from the string resource; an empty value throws here and stops the app at
        // start instead of letting every URL be built on a missing host.
        serverHost = getApplicationContext().getString(R.string.host);

        AppLogger.debug("host:" + serverHost);

        if (TextUtils.isEmpty(serverHost)) {
            throw new RuntimeException("HOST in empty");
        }
    }

    private void initImageLoader(Context context) {
        File file = new File(AppPaths.IMAGE_CACHE_DIR);

        // Loader threads run at NORM_PRIORITY - 2, i.e. 3, with three of them. Cached files are
        // named by MD5 and stored under AppPaths.IMAGE_CACHE_DIR, and images are fetched through
        // MultiImageLoader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(3)
                .diskCache(new UnlimitedDiscCache(file))
                .diskCacheFileCount(1000)
                .diskCacheSize(500 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new MultiImageLoader(context))
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Code 0 is success. Code 6002, a timeout, schedules a retry in 60,000 ms through
     * aliasHandler, but only when a network is available; otherwise the alias stays unset until
     * the next call. Any other code is only logged. Each retry's result comes back here, so
     * repeated timeouts keep retrying once a minute.
     */
    private final TagAliasCallback tagAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i("JPush", "Set tag and alias success");
                    break;
                case 6002:
                    Log.i("JPush", "Failed to set alias and tags due to timeout. Try again after 60s.");
                    if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        aliasHandler.sendMessageDelayed(aliasHandler.obtainMessage(100, alias), 1000 * 60);
                    } else {
                        Log.i("JPush", "No network");
                    }
                    break;
                default:
                    Log.e("JPush", "Failed with errorCode = " + code);
            }
        }

    };

    private void initJPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        updateJPushAlias();
    }

    public void updateJPushAlias() {
        // The alias is the login user's UserId, or the empty string when no one is logged in; the
        // preference is read on each call, so calling again after login or logout sends the
        // current id.
        String alias = AppPreferences.getInstance(this).getLoginUser() != null ? AppPreferences.getInstance(this).getLoginUser().UserId : "";

        try {
            // Exceptions thrown by the call itself are logged and swallowed; results reported
            // later arrive in tagAliasCallback.
            JPushInterface.setAliasAndTags(this, alias, null, tagAliasCallback);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("jPush set Tag fail");
        }
    }

    /**
     * Returns a JSON string with "mac" and "device_id". device_id falls back from the telephony id
     * to the MAC address, then to ANDROID_ID, whenever the earlier value is empty. Any exception,
     * such as a missing service or permission, yields null instead.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
