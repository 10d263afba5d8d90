package com.soltedex.dogblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.module.main.MainActivity;
import com.soltedex.dogblood.module.splash.SplashActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
    }

    @Test
    public void launcherLogsInAGuestAndOpensMain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        AppTestSupport.waitUntil("guest user", () -> prefs.getLoginUser() != null);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        MainActivity main = AppTestSupport.follow(MainActivity.class);
        assertNotNull(main);
        assertEquals(prefs.getLoginUser().UserId, prefs.getUserId());
    }
}
