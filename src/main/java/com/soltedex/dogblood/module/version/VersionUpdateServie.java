/*
 * Downloads an update package described by an Update_Attribute_Entity passed in the start intent,
 * shows its progress in a custom notification, and hands the finished file to the installer.
 * onStartCommand pulls the entity from the intent and calls startDownload, whose callback drives
 * the rest: onStart builds the notification and its RemoteViews, onLoading redraws them, onSuccess
 * swaps in a finished notification with an install intent and then calls ApkInstaller, and
 * onFailure removes the notification. Every step uses notification id 1000. The notification
 * fields are only set up in initNotification, so onStart must run before the other callbacks use
 * them.
 */
package com.soltedex.dogblood.module.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.util.ApkInstaller;
import com.soltedex.dogblood.module.common.Entity.Update_Attribute_Entity;
import com.soltedex.dogblood.net.HttpCallbacks;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.Serializable;
import java.text.NumberFormat;

public class VersionUpdateServie extends Service {

    private NotificationManager notificationManager;
    private Notification notification;
    private NotificationCompat.Builder builder;
    private RemoteViews remoteViews;
    /**
     * One shared downloader instance for the whole app, not one per service.
     */
    private final HttpCallbacks downloader = HttpCallbacks.getInstance();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service after killing it; in that
        // case nothing is downloaded.
        if (intent != null) {
            // The extra key is the entity class's simple name, so the sender must use that same
            // key; a value of any other type under it is ignored.
            Serializable serializable = intent.getSerializableExtra(
                    Update_Attribute_Entity.class.getSimpleName());

            if (serializable != null && serializable instanceof Update_Attribute_Entity) {
                // Each start command with a valid entity begins a new download through the shared
                // downloader.
                startDownload((Update_Attribute_Entity) serializable);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(Update_Attribute_Entity pEntity) {

        String url = pEntity.AppUrl;
        String target = pEntity.APKLocalPath;
        downloader.download(url, target, true, new RequestCallBack<File>() {
                    // Percent formatter used only for the log line, e.g. 0.5 is logged as "50%".
                    NumberFormat nf = NumberFormat.getPercentInstance();

                    @Override
                    public void onStart() {
                        L.i("开始下载");
                        initNotification();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        L.i(nf.format((current * 1f / total)));
                        // Example: 3,000 of 12,000 bytes gives 0.25 * 100 = 25; the int cast
                        // truncates, so 99.9% shows as 99.
                        int progress = (int) ((current * 1f / total) * 100);
                        remoteViews.setTextViewText(R.id.dowmload_progress, "已下载 " + progress + "%");
                        remoteViews.setProgressBar(R.id.progressbar, 100, progress, false);
                        // The view is set again and notified under the same id 1000, which updates
                        // the existing notification in place instead of adding a new one.
                        notification.contentView = remoteViews;
                        notificationManager.notify(1000, notification);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // stopSelf only asks the service to stop; the rest of this callback still
                        // runs.
                        VersionUpdateServie.this.stopSelf();
                        // 安装APK
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK is needed because the activity is launched from a notification,
                        // outside any activity task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // A file URI built from the downloaded file's path plus the
                        // package-archive MIME type makes a tap on the notification open the
                        // package installer.
                        intent.setDataAndType(Uri.parse("file://" + responseInfo.result.toString()),
                                "application/vnd.android.package-archive");

                        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching
                        // PendingIntent gets this intent's data instead of a stale one.
                        PendingIntent pendingIntent = PendingIntent.getActivity(VersionUpdateServie.this
                                , 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // Reuses the builder created in initNotification and replaces the custom
                        // progress view with a plain title and text.
                        notification = builder.setContentTitle(getString(R.string.app_name))
                                .setContentText("下载完成！")
                                .setContentIntent(pendingIntent)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setWhen(System.currentTimeMillis())
                                .setNumber(1)
                                .build();
                        // AUTO_CANCEL replaces the ONGOING flag, so the finished notification can
                        // be dismissed and goes away when tapped.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(1000, notification);

                        // The installer starts at once, besides the install intent left in the
                        // notification.
                        installApk(responseInfo.result.getAbsoluteFile());

                    }

                    @Override
                    public void onFailure(HttpException error, String s) {
                        L.i("下载失败" + s);
                        // Cancels by the same id 1000; notificationManager is only set in
                        // initNotification, so this needs onStart to have run.
                        notificationManager.cancel(1000);
                        VersionUpdateServie.this.stopSelf();
                    }

                }

        );

    }

    private void installApk(File pFile){
        ApkInstaller.install(this, pFile);
    }

    private void initNotification(){
        builder = new NotificationCompat.Builder(this);
        notification = builder.setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .build();

        // ONGOING keeps the progress notification from being swiped away during the download.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        remoteViews = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
        // The progress view starts at 0 out of a maximum of 100, matching the scale computed in
        // onLoading.
        remoteViews.setTextViewText(R.id.dowmload_progress, "已下载 0%");
        remoteViews.setProgressBar(R.id.progressbar, 100, 0, false);
        notification.contentView = remoteViews;

        // The manager is fetched here rather than in onCreate, so every later notify or cancel
        // depends on this method having run.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1000, notification);
    }
}
