/*
 * Covers everything from a launcher start to the main screen: the splash's start tasks, the
 * first-use guide, main's tabs and logout, the rating and update prompts, and push notifications.
 * The tests set BackendServer's release, patch and data, drive activities through Robolectric
 * controllers, and read the outcome from AppPreferences, the category table, started intents and
 * notifications. nextIntent takes started activities off the application's queue and next builds
 * them, and startToMain runs the guest login, the splash and main in that order. Every test begins
 * with AppTestSupport.freshStart and ends with settle.
 */
package com.soltedex.dogblood;

import static com.soltedex.dogblood.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.base.util.AppInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.soltedex.dogblood.common.AppPaths;
import com.soltedex.dogblood.common.crypto.Md5Util;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.module.common.Entity.Update_Attribute_Entity;
import com.soltedex.dogblood.module.common.Table.Table_Category;
import com.soltedex.dogblood.module.common.Entity.User_Entity;
import com.soltedex.dogblood.module.main.Dialog_Share;
import com.soltedex.dogblood.module.main.MainActivity;
import com.soltedex.dogblood.module.splash.SplashActivity;
import com.soltedex.dogblood.module.tabmodule.hot.Activity_Comment_Detail;
import com.soltedex.dogblood.module.tabmodule.hot.Activity_LiteratureSearch;
import com.soltedex.dogblood.module.tabmodule.personal.Activity_About;
import com.soltedex.dogblood.module.tabmodule.personal.Activity_FeedBack;
import com.soltedex.dogblood.module.tabmodule.personal.Activity_Setting;
import com.soltedex.dogblood.module.tabmodule.personal.api.PersonalApi;
import com.soltedex.dogblood.module.tabmodule.personal.login.Activity_Login_Main;
import com.soltedex.dogblood.module.tabmodule.publish.Activity_PublishGuidePage;
import com.soltedex.dogblood.module.tabmodule.publish.Entity.ContentEntity;
import com.soltedex.dogblood.module.tabmodule.publish.comment.CommentPoster;
import com.soltedex.dogblood.module.version.VersionUpdateServie;
import com.soltedex.dogblood.server.BackendServer;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Start, first-use guide, main screen, rating and update prompts, push. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
    }

    @After
    public void tearDown() {
        AppTestSupport.settle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AppPreferences prefs() {
        return AppPreferences.getInstance(app());
    }

    /** Launcher start. The host plays the 2 s logo animation out as soon as the splash is created. */
    private static ActivityController<SplashActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), SplashActivity.class);
        // setup runs create through visible in one call.
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    /** The guest login through the app's own API, as the first start made it. */
    private static void guest() {
        // The handler takes every message; the test only waits for the user the call stores.
        new PersonalApi(app(), new Handler(msg -> true)).loadUserInfo();
        waitUntil("guest", () -> prefs().getLoginUser() != null);
    }

    /** A returning user's start: the stored user is synced and main opens; the test's replies come first. */
    private static ActivityController<MainActivity> startToMain(BooleanSupplier replies) {
        guest();
        // The guest is stored before the splash starts, so the splash sees a returning user.
        launch();
        waitUntil("start replies", replies);
        // Main is looked for only after the test's own conditions hold, so the replies it waits
        // for are in before main is built.
        return next(MainActivity.class);
    }

    private static Intent nextIntent() {
        Intent[] next = new Intent[1];
        // Each intent polled here is taken off the queue, so checking an intent also uses it up.
        waitUntil("a started activity", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void assertStarted(Class<?> type) {
        assertEquals(type.getName(), nextIntent().getComponent().getClassName());
    }

    private static List<Table_Category> categories() {
        try {
            // Any failure to read the table, a missing table included, counts as no categories.
            return DbUtils.create(app()).findAll(Selector.from(Table_Category.class));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void clickRow(DialogFragment dialog, int position) {
        // The logout tip and the rating prompt both use a list with this id, so one helper taps
        // rows in either.
        ListView list = dialog.getView().findViewById(R.id.logout_tip_lv);
        // A row view built fresh from the adapter is passed to performItemClick, so the listener
        // gets a real view for the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The user comes back to the main screen after the given seconds away since it was created. */
    private static void comeBackAfter(ActivityController<MainActivity> main, int seconds) throws Exception {
        // startTime holds seconds; subtracting from it moves main's start back in time, and each
        // call adds to the earlier shift. The pause and resume that follow are the return main
        // reacts to.
        Field start = MainActivity.class.getDeclaredField("startTime");
        start.setAccessible(true);
        start.setInt(main.get(), start.getInt(main.get()) - seconds);
        main.pause().resume();
        ShadowLooper.idleMainLooper();
    }

    private static int now() {
        // Whole seconds since the epoch, the unit of startTime and of the times stored below.
        return (int) (System.currentTimeMillis() / 1000);
    }

    // ── start ──────────────────────────────────────────────────────────

    @Test
    public void startRunsItsTasksAndTheNextStartLoadsThePatch() {
        // The release is one version newer than the installed app and named 9.9, and BackendServer
        // also offers a patch.
        int installed = AppInfo.getVersionCode(app());
        BackendServer.releaseVersionCode = installed + 1;
        BackendServer.releaseVersionName = "9.9";
        byte[] patch = "patch body".getBytes();
        BackendServer.patch = patch;

        // Waits for all four start tasks: patch info, update info, category rows and a boot log
        // entry.
        startToMain(() -> prefs().getPatchEntity() != null && prefs().getUpdateEntity() != null
                && !categories().isEmpty() && !BackendServer.bootLog().isEmpty());
        // The boot log records the stored user's id.
        assertEquals(prefs().getUserId(), BackendServer.bootLog().get(0).get("UserId"));
        assertTrue(prefs().isDbInit());
        Update_Attribute_Entity update = prefs().getUpdateEntity();
        assertEquals(installed + 1, update.VersionCode);
        // The local APK path is ROOT_DIR, then android_dogblood_V, the release name and .apk: 9.9
        // gives android_dogblood_V9.9.apk.
        assertEquals(AppPaths.ROOT_DIR + "android_dogblood_V9.9.apk", update.APKLocalPath);
        File patchFile = new File(prefs().getPatchEntity().FilePath);
        // The stored FileMD5 matches the file that was downloaded.
        assertEquals(Md5Util.md5OfFile(patchFile), prefs().getPatchEntity().FileMD5);

        ((MyApp) app()).onCreate();
        // Running the application's onCreate again acts as the next start, after which the patch
        // file is gone.
        assertFalse(patchFile.exists());
    }

    @Test
    public void categoriesAreKeptForADayThenFetchedAgain() throws Exception {
        guest();
        launch();
        waitUntil("categories", () -> !BackendServer.bootLog().isEmpty() && !categories().isEmpty());
        int count = categories().size();
        // Deletes one row, so a fetch can be told apart from a kept table.
        DbUtils.create(app()).delete(categories().get(0));

        launch();
        // A second boot log entry shows that the second start ran; the count still being one short
        // shows the categories were not fetched again within the day.
        waitUntil("second boot log", () -> BackendServer.bootLog().size() == 2);
        assertEquals(count - 1, categories().size());
        // One second past 24 hours (24 × 3600 = 86400 s) makes the cache stale, so the third start
        // fetches the full list again.
        prefs().setDownloadCacheTime(now() - 24 * 3600 - 1);
        launch();
        waitUntil("categories again", () -> categories().size() == count);
    }

    @Test
    public void afterAManualLogoutNoGuestIsMadeAndLoginIsAsked() {
        // With a manual logout recorded, the start makes no guest: main opens, then starts the
        // login screen, and no user is stored.
        prefs().setLogoutManual(true);
        launch();
        next(MainActivity.class);
        assertStarted(Activity_Login_Main.class);
        assertNull(prefs().getLoginUser());
    }

    @Test
    public void aGuestReplyAfterTheLogoOpensMainOnlyOnce() {
        // Not a first use, so the splash goes to main rather than to the guide.
        prefs().setFirstUsed(false);
        // Main must start while the test holds the monitor of BackendServer.data(), and the guest
        // user is awaited only after it is released; once the user arrives, idling must start no
        // second activity.
        synchronized (BackendServer.data()) {
            launch();
            assertStarted(MainActivity.class);
        }
        waitUntil("guest", () -> prefs().getLoginUser() != null);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void networkFailureAtSplashShowsTheToastAndFinishes() {
        // With BackendServer stopped the start request fails, so the splash shows the network
        // toast and finishes.
        BackendServer.stop();
        SplashActivity splash = launch().get();
        waitUntil("finish", splash::isFinishing);
        assertEquals("网络连接异常或超时，请稍后再试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPatchWhoseMd5DiffersIsDeleted() throws Exception {
        byte[] patch = "patch body".getBytes();
        BackendServer.patch = patch;
        // The patch file is named patch_ followed by the md5 of its content.
        File file = new File(AppPaths.PATCH_DIR + "patch_" + md5(patch) + ".apatch");
        synchronized (BackendServer.data()) {
            launch();
        }
        // main-thread tasks one at a time: the download's reply waits behind its last progress report
        long end = System.currentTimeMillis() + 10_000;
        // Loops until the file holds every byte of the patch, so its content can be changed before
        // the app checks it.
        while (!(file.exists() && file.length() == patch.length)) {
            // Fails after ten seconds of wall-clock time.
            assertTrue("download", System.currentTimeMillis() < end);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(5);
            }
        }
        // The new content has the same 10 bytes of length as the patch body, so only the md5
        // differs; the app then deletes the file and drops the stored patch.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("tampered!!".getBytes());
        }
        waitUntil("bad patch deleted", () -> !file.exists());
        assertNull(prefs().getPatchEntity());
    }

    private static String md5(byte[] bytes) throws Exception {
        // Goes through a temporary file because Md5Util hashes files.
        File f = File.createTempFile("md5", null);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return Md5Util.md5OfFile(f);
    }

    // ── first-use guide ────────────────────────────────────────────────

    @Test
    public void firstUseShowsTheGuideWhoseEnterButtonOpensMain() {
        // The guide shows and nothing is started yet; the enter button clears first use, finishes
        // the splash and starts main.
        SplashActivity splash = AppTestSupport.launchAsNewUser();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.Guide_ViewPager).getVisibility());
        assertNull(shadowOf(app()).getNextStartedActivity());

        splash.findViewById(R.id.EnterApp__Button).performClick();
        assertFalse(prefs().isFirstUsed());
        assertTrue(splash.isFinishing());
        assertStarted(MainActivity.class);
    }

    @Test
    public void aboutShowsTheGuideAgainWithACloseButton() {
        guest();
        Activity_About about = Robolectric.buildActivity(Activity_About.class).setup().get();
        about.findViewById(R.id.setting_splash_rl).performClick();
        Intent intent = nextIntent();
        // About opens the splash with PERSONAL_VIEW_SPLASH set to true.
        assertTrue(intent.getBooleanExtra("PERSONAL_VIEW_SPLASH", false));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        waitUntil("guide page", () -> splash.findViewById(R.id.EnterApp__Button) != null);
        // In that mode the guide keeps its enter button invisible and shows a close button.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.EnterApp__Button).getVisibility());
        View close = splash.findViewById(R.id.CloseGuide__Button);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(splash.isFinishing());
        // After 3 s, past the 2 s logo, still nothing has been started: a closed guide does not go
        // on to main.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ── main screen ────────────────────────────────────────────────────

    @Test
    public void mainScreenTabsButtonsAndLogoutThroughTheTip() {
        ActivityController<MainActivity> controller = startToMain(() -> true);
        MainActivity main = controller.get();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        TextView title = main.findViewById(R.id.toolbar_title_tv);

        // Tab 1 shows the title and hides the hot tab strip; tab 0 does the reverse.
        tabs.setCurrentTab(1);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_tabindicator_psts_hot).getVisibility());
        tabs.setCurrentTab(0);
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_tabindicator_psts_hot).getVisibility());
        main.findViewById(R.id.toolbar_search_ib).performClick();
        assertStarted(Activity_LiteratureSearch.class);
        main.findViewById(R.id.toolbar_add_ib).performClick();
        assertStarted(Activity_PublishGuidePage.class);

        User_Entity stored = prefs().getLoginUser();
        tabs.setCurrentTab(2);
        // Compared by reference: the personal tab stores a new user object once its reply arrives.
        waitUntil("the personal tab's user reply", () -> prefs().getLoginUser() != stored);
        assertEquals("个人中心", title.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_search_ib).getVisibility());
        main.findViewById(R.id.toolbar_setting_iv).performClick();
        assertStarted(Activity_Setting.class);

        TextView logout = main.findViewById(R.id.toolbar_submit_tv);
        assertEquals("退出登录", logout.getText().toString());
        logout.performClick();
        ShadowLooper.idleMainLooper();
        // Row 0 of the logout tip logs out, records the logout as manual and starts the login
        // screen.
        clickRow(dialog(main, "logoutTip"), 0);
        assertNull(prefs().getLoginUser());
        assertTrue(prefs().isLogoutManual());
        Intent loginIntent = nextIntent();
        Activity_Login_Main login = Robolectric.buildActivity(Activity_Login_Main.class, loginIntent).setup().get();
        login.findViewById(R.id.login_youke_tv).performClick();
        waitUntil("guest login", login::isFinishing);
        // Main gets the login screen's result code with no data, which is enough for its success
        // toast.
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().isLogin());
    }

    @Test
    public void aUserWithASocialAccountGetsAPlainLogoutConfirmation() {
        // The guest has no social account, so this first logout goes through the tip.
        MainActivity main = startToMain(() -> true).get();
        // sign in with QQ through the login screen, which binds the account
        main.findViewById(R.id.toolbar_submit_tv).performClick();
        ShadowLooper.idleMainLooper();
        clickRow(dialog(main, "logoutTip"), 0);
        Activity_Login_Main login = next(Activity_Login_Main.class).get();
        login.findViewById(R.id.login_qq_tv).performClick();
        waitUntil("QQ login", login::isFinishing);
        assertTrue(prefs().isBindSocial());

        // Now the user has a social account, and logout asks with a plain alert dialog instead.
        main.findViewById(R.id.toolbar_submit_tv).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出登录吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertStarted(Activity_Login_Main.class);
        assertNull(prefs().getLoginUser());
    }

    @Test
    public void shareDialogKeepsItsTextWhenTheScreenIsRecreated() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Shows the dialog with a title, a text, an id and a null last argument under the tag
        // show_share.
        Dialog_Share.newInstance("标题", "好[EM01_1]", "7", null).show(screen.get().getSupportFragmentManager(), "show_share");
        ShadowLooper.idleMainLooper();
        // Recreating destroys and rebuilds the activity; the dialog fragment comes back under its
        // tag and must still show the same title.
        screen.recreate();
        View share = dialog(screen.get(), "show_share").getView();
        assertEquals("标题", ((TextView) share.findViewById(R.id.share_title)).getText().toString());
        share.findViewById(R.id.share_btn).performClick();
        assertEquals("分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    // ── rating and update prompts ──────────────────────────────────────

    @Test
    public void ratingPromptAfterTenMinutesOpensTheMarket() throws Exception {
        ActivityController<MainActivity> main = startToMain(() -> true);
        assertNull(dialog(main.get(), "show_market"));
        // 600 s, ten minutes, after main was created, the prompt shows; row 0 opens this package's
        // market page and closes the prompt.
        comeBackAfter(main, 600);
        DialogFragment market = dialog(main.get(), "show_market");
        clickRow(market, 0);
        Intent intent = nextIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + app().getPackageName(), intent.getDataString());
        assertNull(dialog(main.get(), "show_market"));
    }

    @Test
    public void ratingPromptRepeatsWeeklyAndItsOtherRows() throws Exception {
        ActivityController<MainActivity> main = startToMain(() -> true);
        // 540 s is too early; the next call adds 60 for 600 s in all, and then the prompt shows.
        comeBackAfter(main, 540);
        assertNull(dialog(main.get(), "show_market"));
        comeBackAfter(main, 60);
        clickRow(dialog(main.get(), "show_market"), 1);
        assertStarted(Activity_FeedBack.class);
        // Right after it has been shown the prompt stays away; moving the stored show time back
        // seven days brings it back.
        comeBackAfter(main, 0);
        assertNull(dialog(main.get(), "show_market"));
        prefs().setShowMargetTime(now() - 7 * 24 * 3600);
        comeBackAfter(main, 0);
        // Row 2 only closes the prompt.
        clickRow(dialog(main.get(), "show_market"), 2);
        assertNull(dialog(main.get(), "show_market"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void updatePromptDownloadsTheReleaseWithANotificationAndInstallsIt() {
        // A newer release with notes makes the start store update info, and main shows the notes
        // in its update dialog.
        BackendServer.releaseVersionCode = AppInfo.getVersionCode(app()) + 1;
        BackendServer.releaseNotes = "新的版本";
        MainActivity main = startToMain(() -> prefs().getUpdateEntity() != null).get();
        DialogFragment update = dialog(main, "show_update");
        assertEquals("新的版本", ((TextView) update.getView().findViewById(R.id.appdialog_content)).getText().toString());
        // With no APK on disk, Download starts VersionUpdateServie.
        update.getView().findViewById(R.id.Download).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(VersionUpdateServie.class.getName(), service.getComponent().getClassName());

        // Running the service downloads the APK and then starts the installer on it.
        Robolectric.buildService(VersionUpdateServie.class, service).create().startCommand(0, 1);
        Intent install = nextIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(prefs().getUpdateEntity().APKLocalPath);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertTrue(apk.length() > 0);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1000 ends with the done text and carries an intent for the tap.
        Notification done = shadowOf(nm).getNotification(1000);
        assertEquals("下载完成！", String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNotNull(done.contentIntent);
    }

    @Test
    public void aFailedDownloadTakesItsProgressNotificationAway() {
        Update_Attribute_Entity release = new Update_Attribute_Entity();
        // A URL on the app's host with no file behind it, saved into the cache directory.
        release.AppUrl = app().getString(R.string.host) + "no-such.apk";
        release.APKLocalPath = new File(app().getCacheDir(), "failed.apk").getPath();
        // The release goes in as an extra keyed by the entity's simple class name.
        Intent intent = new Intent(app(), VersionUpdateServie.class)
                .putExtra(Update_Attribute_Entity.class.getSimpleName(), release);
        ServiceController<VersionUpdateServie> service =
                Robolectric.buildService(VersionUpdateServie.class, intent).create().startCommand(0, 1);
        waitUntil("the failure", () -> shadowOf(service.get()).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // After the failure the service stops itself and the id 1000 progress notification is
        // gone.
        assertNull(shadowOf(nm).getNotification(1000));
    }

    @Test
    public void updatePromptOnlyForANewerReleaseAndInstallsAnApkOnDisk() throws Exception {
        // The default release is not newer than the app, so no update dialog appears.
        MainActivity first = startToMain(() -> !categories().isEmpty()).get();
        assertNull(dialog(first, "show_update"));

        BackendServer.releaseVersionCode = AppInfo.getVersionCode(app()) + 1;
        launch();
        waitUntil("update info", () -> prefs().getUpdateEntity() != null);
        File apk = new File(prefs().getUpdateEntity().APKLocalPath);
        apk.getParentFile().mkdirs();
        // An empty file at the APK path is enough: Download then installs it directly and starts
        // no service.
        new FileOutputStream(apk).close();
        MainActivity main = next(MainActivity.class).get();
        dialog(main, "show_update").getView().findViewById(R.id.Download).performClick();
        assertEquals(apk.getAbsolutePath(), nextIntent().getData().getPath());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    // ── push ───────────────────────────────────────────────────────────

    private static void push(String action, String extra) {
        // The broadcast carries the package name as its category and a JSON string in EXTRA_EXTRA.
        Intent intent = new Intent(action).addCategory(app().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anOpenedNotificationOpensItsTopic() {
        guest();
        String[] id = new String[1];
        ContentEntity topic = new ContentEntity();
        topic.title = "推送的话题";
        // The content is given as HTML character references.
        topic.content = "&#29399;&#34880;&#31038;&#21306;&#22909;";
        topic.imageType = "";
        topic.imageContents = new ArrayList<>();
        // The handler stores msg.obj as the new topic's id and handles the message only when it is
        // not null.
        new CommentPoster(app(), new Handler(msg -> (id[0] = (String) msg.obj) != null)).postContent(topic);
        waitUntil("topic published", () -> id[0] != null);
        // BackendServer approves the topic before the push points to it.
        BackendServer.approve(id[0]);

        // Type 2 with a CommentId opens the comment detail for that id, which then loads the
        // topic's title.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":2,\"CommentId\":\"" + id[0] + "\"}");
        Intent intent = nextIntent();
        assertEquals(id[0], intent.getStringExtra("CommentId"));
        Activity_Comment_Detail detail = Robolectric.buildActivity(Activity_Comment_Detail.class, intent).setup().get();
        waitUntil("topic title", () -> {
            TextView t = detail.getWindow().getDecorView().findViewById(R.id.comment_detail_title);
            return t != null && "推送的话题".equals(t.getText().toString());
        });
    }

    @Test
    public void otherNotificationsOpenMainOrNothing() {
        // Type 5, and type 1 without an id, both open main; a notification that is only received,
        // not opened, starts nothing.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":5,\"CommentId\":\"3\"}");
        assertStarted(MainActivity.class);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":1}");
        assertStarted(MainActivity.class);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":1,\"CommentId\":\"3\"}");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
