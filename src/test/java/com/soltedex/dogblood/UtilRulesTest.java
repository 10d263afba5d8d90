/*
 * Runs each helper under Robolectric's simulated Android, so content resolvers, dialogs, the main
 * looper and the log are shadows the tests can feed and inspect. Each test builds its own inputs
 * and checks one rule. Tests that change process-wide state (the default uncaught exception
 * handler, the static AppLogger.enabled) restore it in a finally block so later tests see the
 * usual values. The loading-dialog test takes Robolectric's latest dialog and advances the main
 * looper by hand, so it never waits on real time.
 */
package com.soltedex.dogblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.AppLogger;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.soltedex.dogblood.common.crypto.Md5Util;
import com.soltedex.dogblood.common.util.CheckEmojiUtil;
import com.soltedex.dogblood.common.util.CrashHandler;
import com.soltedex.dogblood.common.util.FormatUtil;
import com.soltedex.dogblood.common.util.MultiImageLoader;
import com.soltedex.dogblood.common.widge.SlidingMenu;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.widget.DotView;
import com.soltedex.dogblood.module.widget.LiteratureHotWordsView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Rules the screens rest on: the patch MD5 check, list timestamps, the reply editors' emoji filter, the crash handler,
 * content images, the loading dialog, request logging and the shared widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void md5OfFileMatchesMd5OfItsText() throws Exception {
        File file = File.createTempFile("patch", ".apatch");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A single byte whose digest begins with 0, so hex formatting that drops leading zeros
            // would give 31 digits and fail the first assertion.
            out.write("a".getBytes());
        }
        // a digest with a leading zero: both keep 32 digits, as the server's FileMD5 has
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Util.md5Hex("a"));
        assertEquals(Md5Util.md5Hex("a"), Md5Util.md5OfFile(file));
        // A path that was never created must give null rather than throw.
        assertNull(Md5Util.md5OfFile(new File(file.getPath() + ".missing")));
    }

    @Test
    public void shortTimestampTakesSecondsOrMillis() {
        // 1500000000000 ms and 1500000000 s are the same instant, so both inputs must format to
        // one text. The expected text uses the default zone and locale, so the assertion holds
        // only if formatShortTimestamp uses them too.
        long millis = 1500000000000L;
        String expected = new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis));
        assertEquals(expected, FormatUtil.formatShortTimestamp("1500000000"));
        assertEquals(expected, FormatUtil.formatShortTimestamp("1500000000000"));
    }

    @Test
    public void containsEmojiOnlyForSymbolsOutsideText() {
        // The two escapes form one surrogate pair, a code point outside the Basic Multilingual
        // Plane; Chinese characters, spaces, Latin letters and digits must not count.
        assertTrue(CheckEmojiUtil.containsEmoji("好\uD83D\uDE00"));
        assertFalse(CheckEmojiUtil.containsEmoji("普通的文字 abc 123"));
    }

    @Test
    public void replacingASelectionWithShorterTextKeepsIt() {
        CheckEmojiUtil edit = new CheckEmojiUtil(RuntimeEnvironment.getApplication());
        edit.setText("abcdef");
        edit.setSelection(1, 5);
        // Replacing indices 1 to 5 ("bcde") with "xy" gives "a" + "xy" + "f" = "axyf", so the
        // editor's own input handling must pass plain text through and accept the shorter length.
        edit.getText().replace(1, 5, "xy");
        assertEquals("axyf", edit.getText().toString());
    }

    @Test
    public void crashHandlerHandsTheExceptionOn() {
        // The default handler is process-wide, so it is saved here and put back in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seen = new ArrayList<>();
        try {
            CrashHandler handler = CrashHandler.getInstance();
            // The recording handler must already be the default when register runs, because the
            // test expects uncaughtException to pass the crash on to that handler.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
            handler.register();
            IllegalStateException crash = new IllegalStateException("boom");
            handler.uncaughtException(Thread.currentThread(), crash);
            // Exactly one delivery of the same object: a wrapped or repeated exception fails the
            // equality.
            assertEquals(List.of(crash), seen);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aGalleryContentUriIsReadFromItsProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // The shadow resolver serves these bytes for exactly this URI, so the loader must open
        // content URIs through the ContentResolver.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("png".getBytes()));
        InputStream in = new MultiImageLoader(app).getStream(uri.toString(), null);
        assertEquals("png", new String(in.readAllBytes()));
    }

    @Test
    public void loadingDialogStopsItsDotsAndGivesWayToTheNextScreen() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        UiHelper.showLoading(first);
        Dialog firstDialog = ShadowDialog.getLatestDialog();
        // Kept so its text can be read after the dialog is gone.
        TextView dots = firstDialog.findViewById(R.id.loading_txt);
        firstDialog.cancel(); // the back key
        // dismissLoading must still be accepted after the dialog was cancelled, and must stop the
        // dots from updating.
        UiHelper.dismissLoading(first);
        String shown = dots.getText().toString();
        // Two seconds of main-looper time run any delayed dot updates; the text must stay as it
        // was.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(shown, dots.getText().toString());

        UiHelper.showLoading(first);
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        UiHelper.showLoading(second);
        // Showing on a second activity closes the first dialog, so at most one loading dialog
        // shows at a time.
        assertFalse(firstDialog.isShowing());
        UiHelper.dismissLoading(second);
        // The shared loading state now belongs to the second dialog, so dismissing there leaves
        // nothing showing.
        assertFalse(UiHelper.isLoadingShowing());
    }

    @Test
    public void encryptedRequestsLogNoPlainValues() {
        RequestParams params = new RequestParams(HttpRequest.HttpMethod.POST);
        params.addBodyParameter("Code", "secret-4711");
        AppLogger.enabled = true; // a debug build
        try {
            UiHelper.encryptRequestParams("http://localhost/login", params, "0123456789abcdef", "fedcba9876543210");
        } finally {
            // Put back even if encryption throws, because the flag is static and later tests read
            // it.
            AppLogger.enabled = BuildConfig.ENABLE_LOG;
        }
        // Without any log lines the loop below would pass without checking anything.
        assertFalse(ShadowLog.getLogs().isEmpty());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The message doubles as the failure text, so a failing run shows the line that held
            // the value.
            assertFalse(item.msg, item.msg.contains("secret-4711"));
        }
    }

    @Test
    public void widgetsTakeEmptyListsAndTheDefaultMenuPadding() {
        Application app = RuntimeEnvironment.getApplication();
        LiteratureHotWordsView words = new LiteratureHotWordsView(app, null);
        words.setHotWords(new ArrayList<>());
        assertEquals(0, words.getChildCount());
        DotView dots = new DotView(app, null);
        // Zero dots must create no child views and must not fail on the drawable id.
        dots.initDotView(0, R.drawable.selector_world_banner_dot);
        assertEquals(0, dots.getChildCount());

        SlidingMenu menu = new SlidingMenu(app);
        LinearLayout wrapper = new LinearLayout(app);
        FrameLayout side = new FrameLayout(app);
        wrapper.addView(side);
        // The first child of the wrapper is the side pane whose width is checked; the second
        // stands in the content pane's place.
        wrapper.addView(new FrameLayout(app));
        menu.addView(wrapper);
        // Specs of 0 mean UNSPECIFIED with size 0, so the side pane's width cannot come from the
        // spec and must come from the screen width.
        menu.measure(0, 0);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, app.getResources().getDisplayMetrics());
        // Side width is screen width minus 50dp: for example, a 320 px screen at density 1 gives
        // 320 - 50 = 270.
        assertEquals(menu.getScreenWidth(app) - padding, side.getLayoutParams().width);
    }
}
