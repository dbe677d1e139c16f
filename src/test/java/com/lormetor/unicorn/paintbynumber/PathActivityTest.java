/*
 * Robolectric tests, with native graphics, of the painting screen, PathActivity, opened as a user
 * reaches it: by tapping the first card of MainActivity's list, from FavoriteActivity, or from a
 * built intent. Before each test the stored user's position is set to 0, and after each test the
 * database is dropped. The helpers share the DAO `db` and the controller `c`. `open` must run
 * first, because `palette`, `selected`, `at`, `tap` and `shown` all read views through `c`. The
 * tests cover the palette and unpainted drawing, taps that paint only the selected colour's
 * region, finishing a colour, kept and restored progress, hints with the rewarded video, and the
 * back paths.
 */
package com.lormetor.unicorn.paintbynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lormetor.unicorn.paintbynumber.activity.FavoriteActivity;
import com.lormetor.unicorn.paintbynumber.activity.MainActivity;
import com.lormetor.unicorn.paintbynumber.activity.PathActivity;
import com.lormetor.unicorn.paintbynumber.adapter.ColorAdapter;
import com.lormetor.unicorn.paintbynumber.database.DBDaoUtils;
import com.lormetor.unicorn.paintbynumber.database.ImgInfo;
import com.lormetor.unicorn.paintbynumber.database.PainByNumberInfoBean;
import com.lormetor.unicorn.paintbynumber.database.UserWork;
import com.lormetor.unicorn.paintbynumber.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The painting screen, opened from the library's first tab. Picture 101 (100 x 100): region 0 a
 * brown circle round (30,30) r20 and region 3 a brown square, region 1 an orange circle round
 * (72,28) and region 2 an orange square (10..45, 60..90); brown is colour 1, orange colour 2.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathActivityTest {
    /**
     * ARGB pixel values the tests expect where a region has been painted brown (colour 1) or
     * orange (colour 2).
     */
    private static final int BROWN = 0xFF6D4C41, ORANGE = 0xFFFB8C00;
    private DBDaoUtils db;
    /**
     * Set anew by each call to `open`; the view helpers below read the current screen through it.
     */
    private ActivityController<PathActivity> c;

    @Before
    public void firstTab() {
        // Host fault: the native runtime aborts if background threads make its first call together, so the main thread goes first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // The DAO is built on the test application before any screen, so the user record it
        // changes is the one the screens later read.
        db = new DBDaoUtils(RuntimeEnvironment.getApplication());
        PainByNumberInfoBean user = db.getPain();
        // Position 0 is stored before MainActivity is built, so `openFromLibrary` clicks the first
        // card of the list these tests expect to hold picture 101.
        user.setPosition(0);
        db.updatePain(user);
    }

    @After
    public void drop() throws Exception {
        // The choreographer pause is static shadow state, so it is lifted here; otherwise the next
        // test would also get frames only as the clock moves.
        FreshDatabase.drop();
        ShadowChoreographer.setPaused(false);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by `ms` and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the first picture of the library's first tab and opens the screen it starts. */
    private void openFromLibrary() throws Exception {
        // `setup()` drives the activity through create, start and resume, so the list is laid out
        // and child 0 exists to be clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RecyclerView) main.findViewById(R.id.list_view)).getChildAt(0).performClick();
        // The click only records the started intent on MainActivity's shadow, and that intent is
        // then used to build the painting screen.
        open(shadowOf(main).getNextStartedActivity());
    }

    private void open(Intent intent) throws Exception {
        c = Robolectric.buildActivity(PathActivity.class, intent).setup();
        // The palette fills after background work, so each pass sleeps 10 ms of real time and then
        // advances the looper 20 ms. That gives at most 300 passes, about 3 s of real sleep. On
        // timeout the loop simply ends, and the first palette assertion fails.
        for (int i = 0; i < 300 && palette().getChildCount() == 0; i++) {
            Thread.sleep(10);
            idle(20);
        }
    }

    private RecyclerView palette() {
        return c.get().findViewById(R.id.color_list);
    }

    private int selected() {
        return ((ColorAdapter) palette().getAdapter()).getSelectedId();
    }

    /** Where picture point (x, y) lies in the fitted, centred picture view. */
    private float[] at(float x, float y) {
        View v = c.get().findViewById(R.id.paint_view);
        // Scale from picture units to view pixels, with the 100-unit picture fitted to the shorter
        // side; e.g. a 400 x 300 view gives s = 3.
        float s = Math.min(v.getWidth(), v.getHeight()) / 100f;
        // Continuing the example: the 300 x 300 picture is offset by (50, 0), so picture point
        // (30, 30) maps to view point (140, 90).
        return new float[]{(v.getWidth() - 100 * s) / 2 + x * s, (v.getHeight() - 100 * s) / 2 + y * s};
    }

    private void tap(float x, float y) {
        float[] p = at(x, y);
        // Only an ACTION_UP is dispatched, with no preceding DOWN, and the tests show that the
        // view paints on it alone. The 20 ms idle lets the posted redraw and palette updates run.
        c.get().findViewById(R.id.paint_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[0], p[1], 0));
        idle(20);
    }

    private int shown(float x, float y) {
        View v = c.get().findViewById(R.id.paint_view);
        // Draws the whole view into a fresh bitmap of its size, so the pixel read reflects what
        // `onDraw` paints, number strokes and hint highlight included.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        float[] p = at(x, y);
        // The mapped point is truncated to whole pixels.
        return b.getPixel((int) p[0], (int) p[1]);
    }

    /** The stored painted picture is 400 pixels wide: 4 per picture unit. */
    private int saved(String name, int x, int y) throws Exception {
        // The painted picture is stored in the app's files directory as the picture name followed
        // by "paint".
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + "paint");
        byte[] png = Files.readAllBytes(file.toPath());
        // Picture point (20, 70) is read at pixel (80, 280) of the decoded PNG.
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(x * 4, y * 4);
    }

    @Test
    public void opensNumberedUnpaintedRegionsAndPalette() throws Exception {
        openFromLibrary();
        // Picture 101 uses two colours, so the palette holds two entries.
        assertEquals(2, palette().getChildCount());
        // (15, 25) lies inside region 0 but off its number, so it is drawn white while unpainted.
        assertEquals(Color.WHITE, shown(15, 25));
        assertEquals(Color.BLACK, shown(30, 30)); // the stroke of its number 1
        // Pausing the first screen here, before the synced picture is added, stores its progress
        // as the other tests' pauses do.
        c.pause();
        // a synced picture, painted from its downloaded SVG, comes first in the first tab
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        try (FileWriter w = new FileWriter(new File(dir, "900.svg"))) {
            w.write("<svg viewBox=\"0 0 100 100\"><path d=\"M0 0H50V50H0Z\" fill=\"#FF0000\"/>"
                    + "<path d=\"M50 0H100V50H50Z\" fill=\"#00FF00\"/><path d=\"M0 50H100V100H0Z\" fill=\"#0000FF\"/></svg>");
        }
        // A 1 x 1 bitmap is saved under the same name "900" that the record below uses.
        FileUtils.saveBitmap(RuntimeEnvironment.getApplication(), "900", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        ImgInfo synced = new ImgInfo();
        synced.name = "900";
        synced.typeId = "type_0";
        // The record is marked offline with both its SVG and its PNG downloaded, and it is filed
        // under type_0, so the next `openFromLibrary` finds it first in the first tab.
        synced.isOffline = synced.isSvgDone = synced.isPngDone = 1;
        db.add(synced);
        openFromLibrary();
        // The three fills of the written SVG give three palette entries.
        assertEquals(3, palette().getChildCount());
        // (70, 80) lies in the blue lower half of the SVG, which is still unpainted.
        assertEquals(Color.WHITE, shown(70, 80));
    }

    @Test
    public void paintsOnlyTheSelectedColoursRegionUnderTheTap() throws Exception {
        openFromLibrary();
        // The first colour is selected on opening.
        assertEquals(1, selected());
        // (13, 13) lies about 24 units from (30, 30), because √(17² + 17²) ≈ 24.04, which is
        // beyond the radius of 20.
        tap(13, 13); // outside every region, inside region 0's bounds
        // Colour 1 is still selected, so this tap on a colour-2 region must leave it unpainted.
        tap(20, 70); // region 2, colour 2
        palette().getChildAt(1).findViewById(R.id.color_iv).performClick();
        assertEquals(2, selected());
        // Colour 2 is now selected, so region 0 (colour 1) must stay white.
        tap(15, 25); // region 0, colour 1
        tap(20, 70);
        // Pausing writes the painted PNG that `saved` reads.
        c.pause();
        assertEquals(ORANGE, saved("101", 20, 70));
        assertEquals(Color.WHITE, saved("101", 15, 25));
        assertEquals(Color.WHITE, saved("101", 13, 13));
        // Region 1 is orange but was never tapped, so selecting its colour alone paints nothing.
        assertEquals(Color.WHITE, saved("101", 72, 28));
    }

    @Test
    public void lastRegionOfAColourAnimatesAndSelectsTheNextUntilFinished() throws Exception {
        openFromLibrary();
        ShadowChoreographer.setPaused(true); // frames only as the clock moves, so the animation shows
        // Regions 0 and 3 are the only brown ones, so the second tap paints the last region of
        // colour 1.
        tap(15, 25);
        tap(70, 70);
        // 80 ms of frames: the fading palette entry is caught mid-animation, while the selection
        // still waits.
        for (int i = 0; i < 4; i++) {
            idle(20);
        }
        assertTrue(palette().getChildAt(0).findViewById(R.id.color_iv).getAlpha() < 1);
        assertEquals(1, selected());
        // After the animation, the selection moves to the next colour that still has unpainted
        // regions.
        idle(1000);
        assertEquals(2, selected());
        tap(72, 28);
        tap(20, 70);
        idle(1000);
        // With every region painted, no colour is left, and the selection becomes 0.
        assertEquals(0, selected());
        c.pause();
        // The finished flag is on the stored user work after the pause.
        assertEquals(1, db.queryUserWorkByName(c.get(), "101").getIsFinished());
        assertEquals(BROWN, saved("101", 70, 70));
    }

    @Test
    public void progressIsKeptAndRestoredFromMyWorks() throws Exception {
        openFromLibrary();
        tap(15, 25);
        // Taken just before the pause, so the stored paint time must be no earlier than this.
        long before = System.currentTimeMillis();
        c.pause();
        UserWork work = db.queryUserWorkByName(c.get(), "101");
        assertEquals("type_1", work.getTypeId());
        assertEquals("Animals", work.getTypeName());
        assertEquals(db.queryByName("101").id, work.getImgInfoId());
        assertTrue(work.getPaintTime() >= before);
        assertEquals(0, work.getIsFinished());
        // Painted regions are stored as the text of region indexes; only region 0 was painted
        // here.
        assertEquals("0", work.getPaintedRegions());
        // The picture's own record is also marked as painted.
        assertEquals(1, db.queryByName("101").isPainted);
        assertEquals(BROWN, saved("101", 15, 25));
        assertEquals(Color.WHITE, saved("101", 70, 70));

        FavoriteActivity works = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        RecyclerView grid = works.findViewById(R.id.list_view);
        // The single stored work is the only card in the works grid.
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).performClick();
        // Clicking the card shows a popup, and its id_share_bt button starts the painting screen
        // for that work.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_share_bt).performClick();
        open(shadowOf(works).getNextStartedActivity());
        // The restored drawing shows region 0 in brown and region 3 still white.
        assertEquals(BROWN, shown(15, 25));
        assertEquals(Color.WHITE, shown(70, 70));
        // Colour 1 still has an unpainted region (3), so it is selected again.
        assertEquals(1, selected());
    }

    @Test
    public void hintSpendsStoredHintsThenTheRewardedOne() throws Exception {
        openFromLibrary();
        View hint = c.get().findViewById(R.id.hint_bt);
        hint.performClick();
        // The tests start with 3 stored hints (the seeded count checked in StartTest), so one
        // click leaves 2.
        assertEquals(2, db.getPain().getEditHintCount());
        // The hint marks region 0, an unpainted region of the selected colour, in light grey.
        assertEquals(Color.LTGRAY, shown(15, 25));
        hint.performClick();
        hint.performClick();
        assertEquals(0, db.getPain().getEditHintCount());
        for (int video = 0; video < 2; video++) {
            hint.performClick(); // none left: the rewarded video plays
            // The pause and resume cycle comes before the assertion that one hint has been
            // credited; the loop checks this twice, and each credited hint is spent right after.
            c.pause().resume();
            assertEquals(1, db.getPain().getEditHintCount());
            hint.performClick();
            assertEquals(0, db.getPain().getEditHintCount());
        }
        c.pause();
        PaintByNumberApplication.showRewardedVideoAd(); // its reward lands while the screen is paused
        c.resume().pause();
        // The credit is applied by the time the screen has resumed and paused again.
        assertEquals(1, db.getPain().getEditHintCount());
    }

    @Test
    public void backStoresAndReturnsToLibraryOrMyWorks() throws Exception {
        openFromLibrary();
        tap(15, 25);
        // The key is sent straight to `onKeyDown` as an ACTION_DOWN of KEYCODE_BACK.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Leaving toward the library asks MainActivity, through this extra, to show its back
        // interstitial.
        assertTrue(next.getBooleanExtra("show_back_interstitial_ad", false));
        assertTrue(c.get().isFinishing());
        c.pause();
        // Progress is still written when the finishing screen pauses.
        assertEquals("0", db.queryUserWorkByName(c.get(), "101").getPaintedRegions());

        open(new Intent(RuntimeEnvironment.getApplication(), PathActivity.class)
                .putExtra("svg_path", db.queryByName("101")).putExtra("from", true));
        c.get().findViewById(R.id.back_bt).performClick();
        assertEquals(FavoriteActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }
}
