/*
 * Checks the launcher path on its own: from a fresh state, entering as a new user must reach
 * MainActivity with a guest logged in.
 */
package com.soltedex.dogblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.module.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
    }

    @After
    public void tearDown() {
        AppTestSupport.settle();
    }

    @Test
    public void launcherLogsInAGuestAndOpensMain() {
        AppTestSupport.enterAsNewUser();
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        MainActivity main = AppTestSupport.follow(MainActivity.class);
        assertNotNull(main);
        // Both stored views of the user must agree once main is open.
        assertEquals(prefs.getLoginUser().UserId, prefs.getUserId());
    }
}
