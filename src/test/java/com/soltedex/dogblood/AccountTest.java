/*
 * Drives the account screens end to end under Robolectric against BackendServer on a local port:
 * login by the social buttons, login_youke_tv and mobile code, then the settings and about
 * screens, third-party binding, logout and the cache size label. Each test begins with
 * AppTestSupport.freshStart, so no user is stored, and ends with settle, so no late reply reaches
 * the next test. Robolectric starts nothing by itself, so the static helpers build each activity,
 * tap and type into its views, and hand a finished screen's result back to the screen that started
 * it. Users and one-time codes are read back from AppPreferences and BackendServer.lastCode.
 */
package com.soltedex.dogblood;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import cn.jpush.android.api.JPushInterface;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import com.soltedex.dogblood.common.AppPaths;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.common.util.FileUtils;
import com.soltedex.dogblood.module.common.Entity.User_Entity;
import com.soltedex.dogblood.module.main.MainActivity;
import com.soltedex.dogblood.module.splash.SplashActivity;
import com.soltedex.dogblood.module.tabmodule.personal.*;
import com.soltedex.dogblood.module.tabmodule.personal.login.Activity_Login_Main;
import com.soltedex.dogblood.module.tabmodule.personal.login.Activity_Login_Mobile;
import com.soltedex.dogblood.server.BackendServer;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Login, settings, about; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
    }

    @After
    public void tearDown() {
        AppTestSupport.settle();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static AppPreferences prefs() {
        return AppPreferences.getInstance(app());
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so its
     * views are laid out and clickable when this returns.
     */
    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Sets the text directly, with no key events; text listeners on the field still fire, which
     * the feedback screen's submit button depends on.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Delegates to the View overload, so one lookup serves both whole screens and adapter rows
     * built with getView.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Polls because these toasts follow a network reply; if the latest toast already has this text
     * from an earlier step, it passes at once.
     */
    static void waitToast(String toast) {
        AppTestSupport.waitUntil("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in through the given button of a login screen; returns the stored user. */
    static User_Entity loginWith(int button) {
        Activity_Login_Main login = open(Activity_Login_Main.class);
        click(login, button);
        // The user is read from AppPreferences only after the login screen finishes.
        AppTestSupport.waitUntil("login", login::isFinishing);
        return prefs().getLoginUser();
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    private static void returnResult(Activity from, Activity to) {
        // A screen that is still open fails here rather than handing back a result code it has not
        // set yet.
        assertTrue(from.isFinishing());
        // getNextStartedActivityForResult takes the request off the queue, so each
        // start-for-result can be answered only once; the starter's onActivityResult then gets the
        // finished screen's code and data.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void confirm() {
        // Taps the positive button of the alert dialog shown last, then idles the looper so the
        // work the click posts runs before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void cacheFile(long bytes) throws IOException {
        new File(AppPaths.IMAGE_CACHE_DIR).mkdirs();
        // The file is named img followed by its byte count, so files of different sizes add up and
        // a repeated size reuses the same file; setLength gives it exactly that many bytes without
        // writing them.
        try (RandomAccessFile f = new RandomAccessFile(AppPaths.IMAGE_CACHE_DIR + "img" + bytes, "rw")) {
            f.setLength(bytes);
        }
    }

    private static int shownResource(Activity a, int id) {
        // Reads which drawable resource the image view was given, so a state that only an icon
        // shows can be asserted.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loginScreenSignsInBySocialGuestAndMobileCode() {
        // With no stored user after freshStart, opening main starts the login screen, which follow
        // then builds from that intent.
        MainActivity main = open(MainActivity.class);
        Activity_Login_Main login = AppTestSupport.follow(Activity_Login_Main.class);
        click(login, R.id.login_wechat_tv);
        // No wait: the wechat button shows its toast during the click itself.
        assertEquals("你还没有安装微信", ShadowToast.getTextOfLatestToast());
        click(login, R.id.login_qq_tv);
        AppTestSupport.waitUntil("QQ login", login::isFinishing);
        // The login screen sends a broadcast whose action is its own class name when the login is
        // done.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> Activity_Login_Main.class.getName().equals(i.getAction())));
        // Main learns of the login only through this hand-over; the success toast comes from
        // main's result handling.
        returnResult(login, main);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        User_Entity qq = prefs().getLoginUser();
        assertTrue(qq.QQOpenId.startsWith("QQ_"));

        User_Entity guest = loginWith(R.id.login_youke_tv);
        assertNotEquals(qq.UserId, guest.UserId);

        Activity_Login_Main byMobile = open(Activity_Login_Main.class);
        click(byMobile, R.id.login_mobile_tv);
        Activity_Login_Mobile mobile = AppTestSupport.follow(Activity_Login_Mobile.class);
        type(mobile, R.id.mobile_num_et, "13800138000");
        click(mobile, R.id.mobile_send_authcode_tv);
        // The button turns into a countdown once the code request succeeds, so by then
        // BackendServer holds a code for this number.
        AppTestSupport.waitUntil("countdown", () -> text(mobile, R.id.mobile_send_authcode_tv).endsWith("秒后重发"));
        String code = BackendServer.lastCode("13800138000");
        // Swaps the first digit so the code surely differs: 123456 becomes 223456 and 523456
        // becomes 123456, the rest kept.
        type(mobile, R.id.mobile_code_et, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        click(mobile, R.id.mobile_login_tv);
        waitToast("验证码错误，请重新输入");
        type(mobile, R.id.mobile_code_et, code);
        click(mobile, R.id.mobile_login_tv);
        AppTestSupport.waitUntil("mobile login", mobile::isFinishing);
        // byMobile started the mobile screen for a result; once that result arrives byMobile
        // finishes as well.
        returnResult(mobile, byMobile);
        assertTrue(byMobile.isFinishing());
        assertEquals("13800138000", prefs().getLoginUser().Mobile);

        // Back on a login screen also finishes main, which leaves the app.
        open(Activity_Login_Main.class).onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsChangeAvatarNicknameMobileBindingPushCacheAndLogOut() throws IOException {
        loginWith(R.id.login_youke_tv);
        // A real 8×8 PNG in the DCIM folder of external storage gives the image picker a picture
        // to list.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/avatar.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Empties the image cache first, so the one 2048-byte file gives 2048 / 1024 = 2 and the
        // label reads 2(KB).
        FileUtils.deleteRecursively(new File(AppPaths.IMAGE_CACHE_DIR));
        cacheFile(2048);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.toolbar_setting_iv);
        // Kept as a controller so the screen can be paused and resumed later to show what the
        // screens it opened have changed.
        ActivityController<Activity_Setting> settings = Robolectric.buildActivity(Activity_Setting.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Activity_Setting s = settings.get();
        assertEquals("2(KB)", text(s, R.id.setting_clean_size));

        click(s, R.id.setting_header_rl);
        // peek leaves the for-result request in place, so returnResult can still take it.
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class,
                shadowOf(s).peekNextStartedActivityForResult().intent).setup().get();
        // The picture list is the second child of the first view under the picker's content frame;
        // tapping position 0 has to finish the picker, which returnResult checks.
        ListView pictures = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(1);
        pictures.performItemClick(null, 0, 0);
        returnResult(picker, s);
        waitToast("修改头像成功！");
        // After the upload the stored user's avatar is a URL on the local host.
        assertTrue(prefs().getLoginUser().Avatar.startsWith("http://localhost:"));

        click(s, R.id.setting_nickname_rl);
        Activity_Modify_Nickname nick = AppTestSupport.follow(Activity_Modify_Nickname.class);
        // A nickname of only spaces is refused synchronously, so its toast is checked without
        // waiting.
        type(nick, R.id.nickname_et, "  ");
        click(nick, R.id.toolbar_submit_tv);
        assertEquals("请输入昵称~", ShadowToast.getTextOfLatestToast());
        type(nick, R.id.nickname_et, "新名字");
        click(nick, R.id.toolbar_submit_tv);
        AppTestSupport.waitUntil("nickname saved", nick::isFinishing);

        click(s, R.id.setting_telphone_rl);
        Activity_Bind_Mobile bind = AppTestSupport.follow(Activity_Bind_Mobile.class);
        type(bind, R.id.mobile_num_et, "13912345678");
        click(bind, R.id.mobile_send_authcode_tv);
        AppTestSupport.waitUntil("countdown", () -> text(bind, R.id.mobile_send_authcode_tv).endsWith("秒后重发"));
        // Types the exact code BackendServer issued for this number, so the binding goes through
        // on the first try.
        type(bind, R.id.mobile_code_et, BackendServer.lastCode("13912345678"));
        click(bind, R.id.toolbar_submit_tv);
        AppTestSupport.waitUntil("mobile bound", bind::isFinishing);

        click(s, R.id.info_acount_bind_rl);
        ListView rows = (ListView) AppTestSupport.follow(Activity_Bind_ThirdPart.class).findViewById(R.id.lv_lv);
        // Row 2 is the wechat row, and its binding shows below as the bound wechat icon on the
        // settings screen.
        tapBind(rows, 2);
        waitToast("绑定成功~");

        // Pausing and resuming makes the settings screen show the nickname, number and binding
        // saved by the screens it opened.
        settings.pause().resume();
        assertEquals("新名字", text(s, R.id.personal_setting_nickname_tx));
        assertEquals("更换手机号", text(s, R.id.personal_setting_bingding_tel));
        assertEquals("13912345678", text(s, R.id.personal_setting_telphone_tx));
        assertEquals(R.drawable.personal_bingding_wechat, shownResource(s, R.id.personal_setting_weichat));

        // Turning push off must be confirmed; confirming stops JPush and stores notify as false,
        // while the notice row turns push back on at once.
        click(s, R.id.setting_update_img);
        confirm();
        assertTrue(JPushInterface.isPushStopped(s));
        assertFalse(prefs().isNotify());
        click(s, R.id.setting_notice_rl);
        assertFalse(JPushInterface.isPushStopped(s));
        assertEquals(R.drawable.personal_setting_update_open, shownResource(s, R.id.setting_update_img));

        click(s, R.id.setting_clean_rl);
        assertEquals("0(KB)", text(s, R.id.setting_clean_size));

        // The first tap starts the market URI for this package. After checkActivities(true) an
        // intent that no activity resolves fails, and no market app exists here, so the second tap
        // ends in the screen's toast.
        click(s, R.id.setting_praise_rl);
        assertEquals("market://details?id=" + s.getPackageName(), shadowOf(app()).getNextStartedActivity().getDataString());
        shadowOf(app()).checkActivities(true);
        click(s, R.id.setting_praise_rl);
        assertEquals("未安装相关应用市场！", ShadowToast.getTextOfLatestToast());

        click(s, R.id.setting_feedback_rl);
        Activity_FeedBack feedback = AppTestSupport.follow(Activity_FeedBack.class);
        type(feedback, R.id.feedback_content_et, "希望加夜间模式");
        // Content alone leaves submit disabled; it is enabled only once the contact field is
        // filled as well.
        assertFalse(feedback.findViewById(R.id.feedback_submit_tv).isEnabled());
        type(feedback, R.id.feedback_contact_et, "qq 10001");
        click(feedback, R.id.feedback_submit_tv);
        AppTestSupport.waitUntil("feedback sent", feedback::isFinishing);
        // BackendServer keeps each feedback post as a map of its fields; this checks the first
        // one.
        assertEquals("希望加夜间模式", BackendServer.feedback().get(0).get("Content"));

        // Because wechat was bound above, exit asks with a plain alert dialog rather than the list
        // shown to users with no social account; confirming logs out and opens the login screen.
        click(s, R.id.setting_exit_rl);
        confirm();
        assertFalse(prefs().isLogin());
        AppTestSupport.follow(Activity_Login_Main.class);
    }

    @Test
    public void aboutShowsVersionGuideFeedbackSiteAndAgreements() {
        loginWith(R.id.login_youke_tv);
        Activity_Setting settings = open(Activity_Setting.class);
        click(settings, R.id.setting_about_rl);
        Activity_About about = AppTestSupport.follow(Activity_About.class);
        assertEquals("V1.0.0", text(about, R.id.about_version_txt));

        click(about, R.id.setting_splash_rl);
        // Opened from about, the splash shows its guide pages, and the close button finishes it.
        SplashActivity guide = AppTestSupport.follow(SplashActivity.class);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.Guide_ViewPager).getVisibility());
        click(guide, R.id.CloseGuide__Button);
        assertTrue(guide.isFinishing());

        click(about, R.id.setting_feedback_rl);
        AppTestSupport.follow(Activity_FeedBack.class);
        // The website row starts a plain ACTION_VIEW intent on an http address.
        click(about, R.id.personal_about_web_rl);
        Intent site = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertTrue(site.getDataString().startsWith("http://"));

        click(about, R.id.person_about_yonghu_txt);
        Activity_UserAgreement terms = AppTestSupport.follow(Activity_UserAgreement.class);
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.xieyi_webview)).getLastLoadedUrl().startsWith("http://"));
        // Both agreement rows open the same activity; the second one is told apart by its
        // TXZ_XIEYI_TYPE extra, 1 here.
        click(about, R.id.person_about_mianze_txt);
        Activity_UserAgreement disclaimer = AppTestSupport.follow(Activity_UserAgreement.class);
        assertEquals(1, disclaimer.getIntent().getIntExtra("TXZ_XIEYI_TYPE", 0));

        // With unresolved intents now failing, the website row shows the no_browser_available text
        // as a toast instead.
        shadowOf(app()).checkActivities(true);
        click(about, R.id.personal_about_web_rl);
        assertEquals(about.getString(R.string.no_browser_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mobileNumberRuleAndCodesThatServeOnceForTheBoundUser() {
        User_Entity guest = loginWith(R.id.login_youke_tv);
        Activity_Login_Mobile login = open(Activity_Login_Mobile.class);
        // 12345678901 has eleven digits but fails the screen's number check, so the toast comes at
        // once and BackendServer holds no code for it.
        type(login, R.id.mobile_num_et, "12345678901");
        click(login, R.id.mobile_send_authcode_tv);
        assertEquals("请输入正确的手机号码~", ShadowToast.getTextOfLatestToast());
        assertNull(BackendServer.lastCode("12345678901"));
        type(login, R.id.mobile_num_et, "15000000001");
        type(login, R.id.mobile_code_et, "123456");
        // A code typed for a number that never had one requested is refused asynchronously, hence
        // waitToast.
        click(login, R.id.mobile_login_tv);
        waitToast("请先获取验证码");

        // Binds 15000000001 to the user from the login_youke_tv login, then signs in as another
        // user through login_qq_tv.
        Activity_Bind_Mobile bind = open(Activity_Bind_Mobile.class);
        type(bind, R.id.mobile_num_et, "15000000001");
        click(bind, R.id.mobile_send_authcode_tv);
        AppTestSupport.waitUntil("code", () -> BackendServer.lastCode("15000000001") != null);
        type(bind, R.id.mobile_code_et, BackendServer.lastCode("15000000001"));
        click(bind, R.id.toolbar_submit_tv);
        AppTestSupport.waitUntil("bound", bind::isFinishing);
        loginWith(R.id.login_qq_tv);

        // The first login screen still holds 15000000001 and now requests a code; signing in with
        // it gives the user the number was bound to, not the one signed in last.
        click(login, R.id.mobile_send_authcode_tv);
        waitToast("验证码已发送，请注意查收~");
        String code = BackendServer.lastCode("15000000001");
        type(login, R.id.mobile_code_et, code);
        click(login, R.id.mobile_login_tv);
        AppTestSupport.waitUntil("login", login::isFinishing);
        assertEquals(guest.UserId, prefs().getUserId());

        // A new screen reusing the spent code is refused just like a code never requested: each
        // code serves one login.
        Activity_Login_Mobile again = open(Activity_Login_Mobile.class);
        type(again, R.id.mobile_num_et, "15000000001");
        type(again, R.id.mobile_code_et, code);
        click(again, R.id.mobile_login_tv);
        waitToast("请先获取验证码");
    }

    @Test
    public void aLoginAnsweredWithoutUserShowsTheServerMessage() throws IOException {
        // Replaces BackendServer on its port with a bare server that answers every path with code
        // 1 and a message but no user.
        BackendServer.stop();
        HttpServer bare = HttpServer.create(new InetSocketAddress(BackendServer.port()), 0);
        bare.createContext("/", ex -> {
            byte[] reply = "{\"code\":1,\"msg\":\"没有找到用户\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        bare.start();
        try {
            Activity_Login_Main login = open(Activity_Login_Main.class);
            click(login, R.id.login_qq_tv);
            waitToast("没有找到用户");
            Activity_Login_Mobile mobile = open(Activity_Login_Mobile.class);
            type(mobile, R.id.mobile_num_et, "13800138000");
            click(mobile, R.id.mobile_send_authcode_tv);
            // Any reply counts as a sent code, so 123456 is sent next as the code.
            waitToast("验证码已发送，请注意查收~");
            type(mobile, R.id.mobile_code_et, "123456");
            click(mobile, R.id.mobile_login_tv);
            waitToast("没有找到用户");
            // Both logins show the server's msg text as their toast, neither screen finishes and
            // no user is stored.
            assertFalse(login.isFinishing() || mobile.isFinishing());
            assertNull(prefs().getLoginUser());
        } finally {
            bare.stop(0);
            // Puts BackendServer back on the same port even after a failed assertion, so settle
            // and later tests find it.
            BackendServer.start(BackendServer.port());
        }
    }

    /** The QQ, Weibo and WeChat rows of a new binding screen: button text, "+" when the unbound note shows. */
    private static String rowStates(ListView rows) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // A null convertView makes the adapter build a fresh row from its current data, so the
            // result reflects the latest binding state without the list being laid out.
            View row = rows.getAdapter().getView(i, null, rows);
            sb.append(text(row, R.id.bind_state_btn_tv))
                    .append(row.findViewById(R.id.bind_state_des_tv).getVisibility() == View.VISIBLE ? "+ " : " ");
        }
        // For a bound first row with its note hidden and two unbound rows showing theirs, this
        // gives three words, the last two ending in +; trim drops the trailing space.
        return sb.toString().trim();
    }

    private static void tapBind(ListView rows, int row) {
        // Taps the button inside a freshly built row view, as rowStates builds them.
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.bind_state_btn_tv).performClick();
    }

    private static ListView bindRows() {
        return (ListView) open(Activity_Bind_ThirdPart.class).findViewById(R.id.lv_lv);
    }

    @Test
    public void socialAccountsBindToTheSignedInUserAndRowsShowIt() {
        User_Entity qq = loginWith(R.id.login_qq_tv);
        ListView rows = bindRows();
        assertEquals("已绑定 绑定+ 绑定+", rowStates(rows));
        // Row 0 is already bound by the login; tapping it and row 1 leaves row 1 bound too, and
        // one success toast is awaited.
        tapBind(rows, 0);
        tapBind(rows, 1);
        waitToast("绑定成功~");
        assertEquals("已绑定 已绑定 绑定+", rowStates(rows));

        loginWith(R.id.login_youke_tv);
        ListView guestRows = bindRows();
        assertEquals("绑定+ 绑定+ 绑定+", rowStates(guestRows));
        // The login_qq_tv account already belongs to the first user, so binding it for the new
        // user fails and the stored flag stays false.
        tapBind(guestRows, 0);
        waitToast("该账号已绑定其他用户");
        assertFalse(prefs().isBindSocial());

        // The login_weibo_tv account bound to the first user above signs in as that same user.
        assertEquals(qq.UserId, loginWith(R.id.login_weibo_tv).UserId);
    }

    @Test
    public void logoutWithoutSocialAccountOffersBindingFirst() {
        loginWith(R.id.login_youke_tv);
        Activity_Setting settings = open(Activity_Setting.class);
        // Without a social account, exit shows a list dialog: row 1 opens the binding screen and
        // keeps the user signed in, row 0 logs out and opens the login screen.
        click(settings, R.id.setting_exit_rl);
        ShadowLooper.idleMainLooper();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.logout_tip_lv);
        assertEquals("退出登陆", text(choices.getAdapter().getView(0, null, choices), R.id.title_tv));
        choices.performItemClick(null, 1, 1);
        AppTestSupport.follow(Activity_Bind_ThirdPart.class);
        assertTrue(prefs().isLogin());

        click(settings, R.id.setting_exit_rl);
        ShadowLooper.idleMainLooper();
        choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.logout_tip_lv);
        choices.performItemClick(null, 0, 0);
        assertFalse(prefs().isLogin());
        AppTestSupport.follow(Activity_Login_Main.class);
    }

    @Test
    public void cacheSizeShowsKilobytesBelowAThousandElseMegabytes() throws IOException {
        loginWith(R.id.login_youke_tv);
        FileUtils.deleteRecursively(new File(AppPaths.IMAGE_CACHE_DIR));
        // 999 KB is below a thousand and is shown as whole kilobytes.
        cacheFile(999 * 1024);
        assertEquals("999(KB)", text(open(Activity_Setting.class), R.id.setting_clean_size));
        // A second file of 501 KB makes 1500 KB in all; 1500 / 1024 = 1.4648 MB, shown with two
        // decimals as 1.46(MB).
        cacheFile(501 * 1024);
        assertEquals("1.46(MB)", text(open(Activity_Setting.class), R.id.setting_clean_size));
    }
}
