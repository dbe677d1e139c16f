/*
 * Checks the first start on a fresh database. The stored user already has id 1, type 300 and 3
 * hints before any screen is built. The splash starts MainActivity only after 3400 ms and by 3600
 * ms of looper time, and it finishes itself. MainActivity then builds with its tab bar. The
 * database is dropped after the test.
 */
package com.lormetor.unicorn.paintbynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.lormetor.unicorn.paintbynumber.activity.MainActivity;
import com.lormetor.unicorn.paintbynumber.activity.SplashActivity;
import com.lormetor.unicorn.paintbynumber.database.DBDaoUtils;
import com.lormetor.unicorn.paintbynumber.database.PainByNumberInfoBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void dropDatabase() throws Exception {
        FreshDatabase.drop();
    }


    @Test
    public void splashSeedsUserAndOpensMain() {
        // Read before the splash is built, so these values come from the fresh database itself.
        PainByNumberInfoBean user = new DBDaoUtils(RuntimeEnvironment.getApplication()).getPain();
        assertEquals(1L, user.getId());
        assertEquals(300, user.getUserType());
        assertEquals(3, user.getEditHintCount());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // At 3400 ms nothing has been started, and 200 ms later MainActivity has, which bounds the
        // splash's timer to that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Built with the splash's intent, as the launcher path would do.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.main_tabs) != null);
    }
}
