/*
 * Robolectric tests of the My Works screen, the list of the user's saved paintings. storeWork adds
 * a UserWork row and writes a single-colour painting file under its name, and openWorks starts the
 * screen. tapWork and click then drive the work dialog and the popups. The tests cover list order,
 * thumbnails and the empty state, the dialog's continue, share, delete and cancel actions, the
 * settings entries, and the order in which back closes things. Native graphics mode lets
 * shownColor read real pixels from what a row displays.
 */
package com.lormetor.unicorn.paintbynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lormetor.unicorn.paintbynumber.activity.FavoriteActivity;
import com.lormetor.unicorn.paintbynumber.activity.MainActivity;
import com.lormetor.unicorn.paintbynumber.activity.PathActivity;
import com.lormetor.unicorn.paintbynumber.database.DBDaoUtils;
import com.lormetor.unicorn.paintbynumber.database.ImgInfo;
import com.lormetor.unicorn.paintbynumber.database.UserWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWorksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DBDaoUtils db = new DBDaoUtils(app);

    @Before
    public void firstNativeCallOnMainThread() {
        // Host fault: the native runtime aborts if background threads make its first call together, so the main thread goes first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    @After
    public void dropDatabase() throws Exception {
        FreshDatabase.drop();
    }

    /**
     * The painting goes to filesDir under the work's name plus "paint", the file that the list
     * reads and that a delete removes.
     */
    private void storeWork(String name, long paintTime, int finished, int color) throws Exception {
        UserWork work = new UserWork();
        work.setSvgFileName(name);
        work.setPaintTime(paintTime);
        work.setIsFinished(finished);
        db.insertUserWorkToDb(app, work);
        Bitmap painted = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // One colour fills the whole 8x8 bitmap, so any pixel of the shown thumbnail identifies
        // the work.
        painted.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), name + "paint"))) {
            painted.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Built with an explicit intent for the screen, as if it had been started from the library.
     */
    private FavoriteActivity openWorks() {
        return Robolectric.buildActivity(FavoriteActivity.class, new Intent(app, FavoriteActivity.class)).setup().get();
    }

    private PopupWindow tapWork(FavoriteActivity works, int index) {
        ((RecyclerView) works.findViewById(R.id.list_view)).getChildAt(index).performClick();
        // The dialog is whatever popup the app showed last.
        return shadowOf(app).getLatestPopupWindow();
    }

    private void click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    private int shownColor(ImageView view) throws Exception {
        // The row's picture arrives later: each of up to 100 rounds sleeps 20 ms and then runs 20
        // ms of queued main-thread work, about two seconds in all.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Bitmap shown = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A drawable draws into its bounds, so they are set to the size of the 8x8 test bitmap
        // before drawing.
        view.getDrawable().setBounds(0, 0, 8, 8);
        view.getDrawable().draw(new Canvas(shown));
        // The centre pixel avoids blending at the edges if the drawable is scaled.
        return shown.getPixel(4, 4);
    }

    @Test
    public void gridShowsWorksNewestFirstWithTheirPaintingsOrTheEmptyState() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.artwork_ll).performClick();
        FavoriteActivity empty = Robolectric.buildActivity(FavoriteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // With no works, the empty-state view is shown and the list is gone.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.id_no_data).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.list_view).getVisibility());

        storeWork("101", 1000, 1, Color.RED);
        storeWork("202", 2000, 0, Color.BLUE);
        FavoriteActivity works = openWorks();
        RecyclerView grid = works.findViewById(R.id.list_view);
        assertEquals(View.GONE, works.findViewById(R.id.id_no_data).getVisibility());
        assertEquals(2, grid.getChildCount());
        // The work with paint time 2000 comes first, so the list runs from the largest paint time
        // down.
        assertEquals(Color.BLUE, shownColor((ImageView) grid.getChildAt(0).findViewById(R.id.user_work_iv)));
        assertEquals(Color.RED, shownColor((ImageView) grid.getChildAt(1).findViewById(R.id.user_work_iv)));
        // a row recycled for a work with no painting left shows no earlier thumbnail
        new File(app.getFilesDir(), "101paint").delete();
        RecyclerView.ViewHolder row = grid.getChildViewHolder(grid.getChildAt(0));
        // Binding position 1 into the holder that showed position 0 reuses a row that already has
        // a thumbnail set.
        grid.getAdapter().bindViewHolder(row, 1);
        assertNull(((ImageView) row.itemView.findViewById(R.id.user_work_iv)).getDrawable());
    }

    @Test
    public void workDialogContinuesSharesDeletesAndCancels() throws Exception {
        ImgInfo info = new ImgInfo();
        info.id = 101;
        info.name = "101";
        // Marks picture 101 so the test can check that deleting its work clears the mark.
        info.isSubscriptionUsed = 1;
        db.add(info);
        // Work 101 is unfinished and has the larger paint time; work 102 is finished and has the
        // smaller one.
        storeWork("101", 2000, 0, Color.RED);
        storeWork("102", 1000, 1, Color.BLUE);
        FavoriteActivity works = openWorks();

        PopupWindow dialog = tapWork(works, 0);
        // An unfinished work offers Continue; the finished one below it offers Share.
        assertEquals("Continue", ((TextView) dialog.getContentView().findViewById(R.id.id_share_bt)).getText().toString());
        assertEquals(View.VISIBLE, dialog.getContentView().findViewById(R.id.id_delete_share_cancel).getVisibility());
        // The dialog hides the unlock-video row and the dismiss control that the library popup
        // uses.
        assertEquals(View.GONE, dialog.getContentView().findViewById(R.id.id_video_layout_ll).getVisibility());
        assertEquals(View.GONE, dialog.getContentView().findViewById(R.id.id_pop_dismiss).getVisibility());
        click(dialog, R.id.id_cancel_bt);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(works).getNextStartedActivity());

        dialog = tapWork(works, 1);
        assertEquals("Share", ((TextView) dialog.getContentView().findViewById(R.id.id_share_bt)).getText().toString());
        click(dialog, R.id.id_share_bt);
        Intent path = shadowOf(works).getNextStartedActivity();
        assertEquals(PathActivity.class.getName(), path.getComponent().getClassName());
        assertEquals("102", ((ImgInfo) path.getSerializableExtra("svg_path")).name);
        // With a default of false, a missing from extra fails this check.
        assertTrue(path.getBooleanExtra("from", false));
        assertTrue(works.isFinishing());

        works = openWorks();
        // Row 0 is work 101, the one with the larger paint time.
        click(tapWork(works, 0), R.id.id_delete_layout);
        assertEquals(1, db.queryAllUserWork(app).size());
        assertFalse(new File(app.getFilesDir(), "101paint").exists());
        // Deleting a work also resets the picture's isSubscriptionUsed to 0.
        assertEquals(0, db.queryByName("101").isSubscriptionUsed);
        // Rows are counted only after the queued main-thread work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) works.findViewById(R.id.list_view)).getChildCount());
        click(tapWork(works, 0), R.id.id_delete_layout);
        assertEquals(0, db.queryAllUserWork(app).size());
        // Deleting the last work brings back the empty state.
        assertEquals(View.VISIBLE, works.findViewById(R.id.id_no_data).getVisibility());
    }

    @Test
    public void settingsEntriesOpenTheirPagesAndTheCloseIconCloses() {
        // Registers a launcher activity for the package that the first settings entry looks for,
        // so that entry finds it installed and targets that package.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.katana.LoginActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.facebook.katana"), facebook);
        FavoriteActivity works = openWorks();
        works.findViewById(R.id.id_setting).performClick();
        PopupWindow settings = shadowOf(app).getLatestPopupWindow();
        assertTrue(settings.isShowing());

        // Each entry starts its own intent, and the intents are read back in order from the
        // activity.
        click(settings, R.id.id_facebook_layout);
        Intent opened = shadowOf(works).getNextStartedActivity();
        assertEquals("com.facebook.katana", opened.getComponent().getPackageName());
        assertTrue(opened.getDataString().startsWith("https://www.facebook.com/"));
        click(settings, R.id.id_ins_layout);
        opened = shadowOf(works).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.instagram.com/example_app/", opened.getDataString());
        click(settings, R.id.id_copyright_layout);
        assertEquals("http://media.example/copyright_notice.html", shadowOf(works).getNextStartedActivity().getDataString());
        click(settings, R.id.id_feedback_layout);
        opened = shadowOf(works).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, opened.getAction());
        // The feedback text is the email_content string filled with the app version,
        // Build.VERSION.RELEASE and Build.MODEL.
        assertEquals("support@example.com", opened.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.email_content, "1.1.7.3", Build.VERSION.RELEASE, Build.MODEL),
                opened.getStringExtra(Intent.EXTRA_TEXT));

        click(settings, R.id.id_setting_x);
        assertFalse(settings.isShowing());
    }

    @Test
    public void backClosesTheOpenPopupBeforeLeavingForTheLibrary() throws Exception {
        storeWork("101", 1000, 0, Color.RED);
        FavoriteActivity works = openWorks();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        PopupWindow dialog = tapWork(works, 0);
        // The first back press only dismisses the work dialog.
        works.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(dialog.isShowing());
        works.findViewById(R.id.id_setting).performClick();
        PopupWindow settings = shadowOf(app).getLatestPopupWindow();
        // A back press with a popup open closes the popup and neither leaves nor finishes the
        // screen.
        works.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(settings.isShowing());
        assertNull(shadowOf(works).getNextStartedActivity());
        assertFalse(works.isFinishing());

        // With nothing open, back starts the library and finishes My Works.
        works.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(MainActivity.class.getName(), shadowOf(works).getNextStartedActivity().getComponent().getClassName());
        assertTrue(works.isFinishing());
    }
}
