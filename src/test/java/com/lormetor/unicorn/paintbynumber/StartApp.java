/*
 * Runs the app's start under Robolectric with native graphics on a 360dp x 640dp xhdpi screen. It
 * starts the ContentServer (going on if its port is already bound), builds SplashActivity and
 * advances the looper until the splash's timer has started another activity, then builds that
 * activity with the same intent. For each tab it prints the name and sale label of every laid-out
 * card, restores the tab that was selected, and lets the looper run again before rendering the
 * decor view to a PNG.
 */
package com.lormetor.unicorn.paintbynumber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lormetor.unicorn.paintbynumber.activity.SplashActivity;
import com.lormetor.unicorn.paintbynumber.activity.TitledFragmentAdapter;
import com.lormetor.unicorn.paintbynumber.database.ImgInfo;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.BindException;
import java.nio.ByteBuffer;
import java.time.Duration;

/**
 * Starts the app on its host here (README: the start command): the content server stand-in, the
 * real Application, then the launcher, SplashActivity, whose timer opens the next screen. Prints what that screen shows and
 * saves a picture of it to target/start-screen.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Host fault: the native runtime aborts if background threads make its first call together, so the main thread goes first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        try {
            // `main` binds the server's port; a BindException means something already listens
            // there, and the run goes on with it.
            ContentServer.main(new String[0]);
        } catch (BindException alreadyRunning) {
            System.out.println("Content server stand-in: already running beside the app");
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Started: " + splash.getClass().getSimpleName());
        // Gives 40 x 100 ms = 4 s of looper time, past the 3400–3600 ms window in which StartTest
        // sees the splash start its next screen. The 25 ms sleeps, 1 s of real time in all, let
        // background work finish.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The started class is resolved by name, so whichever activity the splash chose is built
        // with the splash's own intent.
        Class<? extends Activity> screenClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        System.out.println("Landed on: " + screen.getClass().getSimpleName() + (splash.isFinishing() ? " (splash finished)" : ""));
        TabLayout tabs = screen.findViewById(R.id.main_tabs);
        ViewPager pager = screen.findViewById(R.id.library_view_pager);
        // The tab selected on landing, put back after the listing so that it is the one rendered.
        int shown = pager.getCurrentItem();
        for (int tab = 0; tab < tabs.getTabCount(); tab++) {
            pager.setCurrentItem(tab);
            // Runs the page change so that the tab's fragment has a view before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Relies on each page's fragment having its RecyclerView as its root view.
            RecyclerView grid = (RecyclerView) ((TitledFragmentAdapter) pager.getAdapter()).getItem(tab).getView();
            StringBuilder pictures = new StringBuilder();
            // Only laid-out children are walked, so the names printed can be fewer than the
            // adapter count printed beside them.
            for (int i = 0; i < grid.getChildCount(); i++) {
                View card = grid.getChildAt(i);
                ImgInfo info = (ImgInfo) card.getTag();
                // Sale type 0 is labelled free, 1 video, and any other value premium.
                pictures.append(' ').append(info.name).append(info.saleType == 0 ? "(free)" : info.saleType == 1 ? "(video)" : "(premium)");
            }
            System.out.println("Tab " + tab + " '" + tabs.getTabAt(tab).getText() + "': "
                    + grid.getAdapter().getItemCount() + " pictures:" + pictures);
        }
        pager.setCurrentItem(shown);
        // A further 40 x 50 ms = 2 s of looper time, with sleeps, lets the restored page and its
        // images settle before the snapshot.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        View decor = screen.getWindow().getDecorView();
        // Sized from the configured qualifiers: at xhdpi (2x), 360dp x 640dp gives a 720 x 1280
        // pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the `target` directory must exist, or
        // opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Selected tab: " + shown + "; screen saved to target/start-screen.png");
    }
}
