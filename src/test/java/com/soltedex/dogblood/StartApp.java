/*
 * Walks through the app screen by screen. The server starts, two approved topics are seeded over
 * plain HTTP, and then each started intent is built into an activity in turn. The run stops after
 * ten screens, or when run() returns no further intent. The previous activity is paused and
 * stopped before each new one is built, and destroyed only if it finished itself. run() and
 * visibleTexts() work together: the screen counts as settled when its visible texts stop changing.
 */
package com.soltedex.dogblood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soltedex.dogblood.module.splash.SplashActivity;
import com.soltedex.dogblood.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): the host's part only. Starts the server stand-in, starts the launcher activity
 * as the launcher would, runs the main looper at about real speed, follows every activity the app starts, and for
 * each screen prints its name and visible texts and saves its picture under target/start/. On the first-use guide
 * it taps the enter button once, as a new user would. Not a test: Surefire runs it only when named with
 * -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Each loop step advances looper time and sleeps for the same span, so the looper clock
     * roughly follows the wall clock.
     */
    private static final long STEP_MS = 50;

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        // The server picks its port, so the base URL is built from it.
        String base = "http://localhost:" + server.getPort() + "/";
        System.out.println("server stand-in: " + base);
        seed(base);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        File dir = new File("target/start");
        dir.mkdirs();
        ActivityController<? extends Activity> previous = null;
        for (int n = 1; intent != null && n <= 10; n++) {
            if (previous != null) {
                // A covered activity is stopped. It is destroyed only if it finished itself;
                // otherwise it stays as a back-stack entry.
                previous.pause().stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            previous = Robolectric.buildActivity(type, intent).setup();
            View root = previous.get().getWindow().getDecorView();
            // Waits up to 10 s, and stops early after 1 s without a text change.
            Intent next = run(root, 1000, 10_000);
            List<String> texts = new ArrayList<>();
            visibleTexts(root, texts);
            // Files are numbered with two digits in screen order, for example
            // "01-SplashActivity.png".
            File png = new File(dir, String.format("%02d-%s.png", n, type.getSimpleName()));
            save(root, png);
            System.out.println("== screen " + n + ": " + type.getName() + " -> " + png.getPath());
            for (String text : texts) {
                System.out.println("   " + text);
            }
            View enter = root.findViewById(R.id.EnterApp__Button);
            // The enter button is tapped only when nothing started by itself and the button is on
            // screen.
            if (next == null && enter != null && enter.isShown()) {
                System.out.println("   -> taps " + ((TextView) enter).getText() + " once, as a new user would");
                enter.performClick();
            }
            // With a quiet limit of Long.MAX_VALUE, only a started activity or the 5 s limit ends
            // the wait. A null result ends the loop.
            intent = next != null ? next : run(root, Long.MAX_VALUE, 5_000);
        }
        System.out.println("== no further screen started");
    }

    /**
     * The forum's existing content, so that the first screen has topics to show: a guest posts two topics through
     * the server's publish path and the moderator approves them (the server has no other way to hold content).
     */
    private static void seed(String base) throws Exception {
        // Posts the form field DeviceNo=host and takes the UserId of the guest that is returned.
        String user = post(base + "operate/randuser", "DeviceNo=host").getString("UserId");
        // Each row holds class, title and content.
        String[][] topics = {{"1", "第一次养狗需要准备什么", "狗粮、牵引绳和一个安静的窝，还有什么要补充的？"},
                {"5", "周末带狗去哪里玩", "城里有哪些可以带狗进去的公园？"}};
        for (String[] t : topics) {
            // Title and content are URL-encoded as UTF-8 for the form body.
            JSONObject comment = post(base + "operate/publishcomment", "UserId=" + user + "&Class=" + t[0]
                    + "&Title=" + URLEncoder.encode(t[1], "UTF-8") + "&Content=" + URLEncoder.encode(t[2], "UTF-8"))
                    .getJSONObject("Comment");
            BackendServer.approve(comment.getString("CommentId"));
        }
    }

    private static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            // Every answer is parsed, and only its "data" object is returned.
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    /**
     * Runs the main looper, its clock advancing with real time, until the app starts an activity (returned), or
     * the screen's texts have not changed for quietMs, or maxMs have passed (null).
     */
    private static Intent run(View root, long quietMs, long maxMs) throws InterruptedException {
        long start = System.currentTimeMillis(), changed = start;
        String last = null;
        // Both limits are measured on the wall clock, not on the looper clock.
        while (System.currentTimeMillis() - start < maxMs && System.currentTimeMillis() - changed < quietMs) {
            ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            List<String> texts = new ArrayList<>();
            visibleTexts(root, texts);
            // The joined text list serves as the screen's signature: any difference restarts the
            // quiet timer.
            if (!texts.toString().equals(last)) {
                last = texts.toString();
                changed = System.currentTimeMillis();
            }
            Thread.sleep(STEP_MS);
        }
        return null;
    }

    private static void visibleTexts(View view, List<String> out) {
        // A view that is hidden or fully clipped is skipped together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are flattened so that each text prints on one line.
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        }
    }

    private static void save(View root, File png) throws Exception {
        // The bitmap takes the laid-out root's size. NATIVE graphics mode makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
