/*
 * Holds the scaffolding the test classes share. freshStart and settle bracket every test: the
 * first makes sure BackendServer runs, clears its data and drops the app's preference singletons,
 * and the second waits for the request pool and main looper to go quiet and then closes all
 * windows. waitUntil is the single polling loop the rest builds on; follow, launchAsNewUser and
 * settle all idle the main looper through it, within a ten-second wall-clock limit.
 */
package com.soltedex.dogblood;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.module.splash.SplashActivity;
import com.soltedex.dogblood.net.HttpCallbacks;
import com.soltedex.dogblood.server.BackendServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the host does for the tests: one backend stand-in for the JVM, a fresh process state per test, and waits
 * that idle the main looper until a network reply has arrived.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the backend stand-in (once), clears its data and the app's process-wide singletons. */
    public static void freshStart() {
        BackendServer.start(BackendServer.port());
        BackendServer.reset();
        // Both the AppPreferences instance and its cached preferences are cleared, so the next
        // getInstance builds them again on the current test's application.
        clearStatic("com.soltedex.dogblood.common.util.AppPreferences", "instance");
        clearStatic("com.soltedex.dogblood.common.util.AppPreferences", "preferences");
        clearStatic("com.base.util.PreferencesHelper", "instance");
    }

    /** Every test runs as a new process would: singletons that hold the last test's context are dropped. */
    private static void clearStatic(String className, String field) {
        // A missing field is ignored, but a missing class is also a ReflectiveOperationException
        // and fails the set-up.
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (NoSuchFieldException e) {
            // the class keeps no such singleton
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the app from the launcher on a first start and returns the splash once its first-use guide shows. On a
     * phone the guest login answers well inside the splash's 2 s logo animation; here idling the looper would run all
     * animation frames at once, so frames are held while the clock moves 1 ms a round (a held frame that blocks the
     * queue still comes) until the reply is in.
     */
    public static SplashActivity launchAsNewUser() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // Unpaused in finally, so a timed-out wait does not leave frames held for the next test.
        ShadowChoreographer.setPaused(true);
        ActivityController<SplashActivity> splash;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class, launcher).create();
            AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
            waitUntil("guest user", () -> {
                // Each round moves the looper's clock by only 1 ms, so the 2 s logo animation
                // cannot run out before the stored user appears.
                ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
                return prefs.getLoginUser() != null;
            });
        } finally {
            ShadowChoreographer.setPaused(false);
        }
        // Only now does the splash go through start, resume and visible; 3 s of idling lets the 2
        // s logo finish before the guide's enter button is looked for.
        splash.start().postCreate(null).resume().visible();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitUntil("first-use guide", () -> splash.get().findViewById(R.id.EnterApp__Button) != null);
        return splash.get();
    }

    /** A first start up to main, as a new user makes it: the guide's enter button is tapped once. */
    public static void enterAsNewUser() {
        launchAsNewUser().findViewById(R.id.EnterApp__Button).performClick();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The limit is wall-clock time, not the looper's clock, because replies come from real
        // threads.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling before the check delivers whatever a background thread has posted, so the
            // condition sees it.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again before failing.
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }

    /**
     * Called after each test that makes requests: waits until the request layer has nothing running or queued and
     * the main looper is idle, so that no reply reaches the next test. Both must hold twice in a row, 10 ms apart
     * (a pool thread may be between taking a task from the queue and starting it). Then the test's windows are
     * closed: a layout one of them still has scheduled would otherwise run in the next test's set-up, before that
     * test's application exists.
     */
    public static void settle() {
        final ThreadPoolExecutor pool;
        try {
            Field executor = HttpCallbacks.class.getDeclaredField("executor");
            executor.setAccessible(true);
            // The pool is read from the private executor field of the HttpCallbacks instance.
            pool = (ThreadPoolExecutor) executor.get(HttpCallbacks.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        final int[] quietRounds = {0};
        waitUntil("requests to end", () -> {
            // A round that is not quiet resets the count to zero, so only consecutive quiet rounds
            // count.
            boolean quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quietRounds[0] = quiet ? quietRounds[0] + 1 : 0;
            return quietRounds[0] >= 2;
        });
        // Null arguments close the windows of every activity and dialog still open; the idle after
        // it runs the work their closing posts.
        WindowManagerGlobal.getInstance().closeAll(null, null, null);
        ShadowLooper.idleMainLooper();
    }

    /** The fragments the manager holds, with those nested in them. */
    public static List<Fragment> fragments(FragmentManager manager) {
        List<Fragment> all = new ArrayList<>();
        // Depth first: each fragment comes before those nested in it.
        for (Fragment f : manager.getFragments()) {
            all.add(f);
            all.addAll(fragments(f.getChildFragmentManager()));
        }
        return all;
    }

    /** A drag up over the pull view of a list scrolled to its end (the last row's bottom in view): loads more. */
    public static void pullUp(ListView list) {
        // Precondition: the list's parent is the pull view. The list then scrolls at most five
        // list heights further while it can still move down.
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 5 && list.canScrollList(1); i++) {
            list.scrollListBy(list.getHeight());
            ShadowLooper.idleMainLooper();
        }
        View pull = (View) list.getParent();
        float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The drag runs from 200 px below the pull view's centre to 200 px above it, 100 ms later,
        // so it moves 400 px up in one step with no move events.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y + 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 200, 0));
    }

    /** Waits for the next activity the app starts, and builds it from that intent as the system would. */
    public static <T extends Activity> T follow(Class<T> type) {
        final Intent[] next = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            // Taking the next started intent removes it from the queue, so each started activity
            // can be followed only once.
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null;
        });
        if (!type.getName().equals(next[0].getComponent().getClassName())) {
            fail("expected " + type.getName() + " but " + next[0].getComponent().getClassName() + " was started");
        }
        // The activity is built from the app's own intent, so it sees the extras the app set.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }
}
