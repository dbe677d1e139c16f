/*
 * Tests the splash's picture-list sync against an HttpServer on loopback port 8089 that hands each
 * request to ContentServer over a given folder, counting svg_list.json requests. `start` builds
 * the splash, waits in real time for a condition, advances the looper so the splash opens
 * MainActivity, builds it and returns the grid of the fragment whose `position` argument is 0. The
 * tests cover a first sync that stores the sync day, shows new pictures newest first and is not
 * repeated in the same start-up day; empty or unreachable lists that leave the day unset so that
 * each start retries; and a picture that opens only once its SVG is downloaded. The server is
 * stopped and the database dropped after each test.
 */
package com.lormetor.unicorn.paintbynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lormetor.unicorn.paintbynumber.activity.MainActivity;
import com.lormetor.unicorn.paintbynumber.activity.PathActivity;
import com.lormetor.unicorn.paintbynumber.activity.SplashActivity;
import com.lormetor.unicorn.paintbynumber.database.DBDaoUtils;
import com.lormetor.unicorn.paintbynumber.database.ImgInfo;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Atomic because the server's handler threads increment it while the test thread reads it.
     */
    private final AtomicInteger listRequests = new AtomicInteger();
    private final DBDaoUtils db = new DBDaoUtils(RuntimeEnvironment.getApplication());
    private final File files = RuntimeEnvironment.getApplication().getFilesDir();
    private HttpServer server;

    // The stand-in's handler on the address of base_url, counting the list requests.
    private void serve(Path folder) throws Exception {
        // A backlog of 0 lets the JDK server use the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        ContentServer content = new ContentServer(folder);
        server.createContext("/", ex -> {
            // The request is counted before it is handed to ContentServer, so it counts even if
            // the handler then fails.
            if (ex.getRequestURI().getPath().endsWith("svg_list.json")) listRequests.incrementAndGet();
            content.handle(ex);
        });
        server.start();
    }

    @After
    public void stop() throws Exception {
        // Some tests run a start before or without a server, so it may be null; `stop(0)` closes
        // at once without waiting for exchanges.
        if (server != null) server.stop(0);
        FreshDatabase.drop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms of real time, running due main-looper tasks so that posted results
        // land, for at most 10 s; on timeout it returns quietly, and the caller's assertions
        // decide.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // The app from its launcher: the splash (after the sync, or its failure) opens MainActivity.
    private RecyclerView start(BooleanSupplier synced) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(synced);
        // The splash must have started its next screen within these 3500 ms of looper time, or the
        // following assertion fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // The fragment list's order is not relied on; the first-tab fragment is found by its
            // `position` argument, and null is returned if none matches.
            if (tab.getArguments().getInt("position") == 0) return tab.getView().findViewById(R.id.list_view);
        }
        return null;
    }

    private static View card(RecyclerView grid, int position) {
        // Only works for a position that is laid out; otherwise the holder is null and this
        // throws.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    // For a start that should make no request: gives a stray one time to arrive.
    private static BooleanSupplier oneSecond() {
        // The deadline is fixed when this is called, before `start` builds the splash, so the
        // whole start lies within the one-second window.
        long end = System.currentTimeMillis() + 1000;
        return () -> System.currentTimeMillis() > end;
    }

    @Test
    public void firstStartSyncsNewPicturesOnceADay() throws Exception {
        // The stub folder is resolved against the working directory.
        serve(Paths.get("stubs/content"));
        // Waits until a sync day has been stored.
        RecyclerView grid = start(() -> db.getLasteTime() != null);

        assertEquals(1, listRequests.get());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT-8"));
        // The expected day is the yyyy-MM-dd date, in GMT-8, of the moment 4000 ms from now.
        assertEquals(day.format(System.currentTimeMillis() + 4000), db.getLasteTime().time);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The stub list's two pictures, with 9002 expected ahead of 9001.
        String[] newestFirst = {"9002", "9001"};
        for (int i = 0; i < 2; i++) {
            View card = card(grid, i);
            assertEquals(newestFirst[i], ((ImgInfo) card.getTag()).name);
            assertEquals(View.GONE, card.findViewById(R.id.id_is_free).getVisibility());
            assertEquals(View.VISIBLE, card.findViewById(R.id.id_is_new).getVisibility());
        }

        // A second start on the same day must not request the list again, so the count stays at 1.
        start(oneSecond());
        assertEquals(1, listRequests.get());
    }

    @Test
    public void emptyListOrNoServerLeavesSyncDayForNextStart() throws Exception {
        // No server is running yet, so the sync fails and no day is stored.
        start(oneSecond());
        assertNull(db.getLasteTime());

        // A list whose `data` array is empty.
        Files.write(tmp.getRoot().toPath().resolve("svg_list.json"), "{\"data\":[]}".getBytes());
        serve(tmp.getRoot().toPath());
        // Each start requests the list once and still stores no day, so the next start tries
        // again.
        start(() -> listRequests.get() == 1);
        assertNull(db.getLasteTime());
        start(() -> listRequests.get() == 2);
        assertEquals(2, listRequests.get());
        assertNull(db.getLasteTime());
    }

    @Test
    public void syncedPictureOpensOnceItsSvgIsDownloaded() throws Exception {
        Path folder = tmp.getRoot().toPath();
        // Only the list is served at first, without the pictures' SVG or PNG files.
        Files.copy(Paths.get("stubs/content/svg_list.json"), folder.resolve("svg_list.json"));
        serve(folder);
        RecyclerView grid = start(() -> db.getLasteTime() != null);
        card(grid, 0).performClick();
        // The SVG was not downloaded, so clicking the first card starts nothing.
        assertFalse(new File(files, "9002.svg").exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        for (String f : new String[] {"9002.svg", "9002.png", "9001.svg", "9001.png"}) {
            Files.copy(Paths.get("stubs/content", f), folder.resolve(f));
        }
        // The condition is met at once, so the downloads started by this start are awaited by the
        // next line instead.
        grid = start(() -> true);
        waitFor(() -> db.queryByName("9002").isSvgDone == 1);
        ImgInfo stored = db.queryByName("9002");
        assertEquals(1, stored.isSvgDone);
        assertEquals(1, stored.isPngDone);
        // The PNG is stored in the files directory under the bare picture name, byte for byte the
        // size of the served file.
        assertEquals(Files.size(Paths.get("stubs/content/9002.png")), new File(files, "9002").length());
        assertTrue(new File(files, "9002.svg").exists());

        card(grid, 0).performClick();
        Intent path = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PathActivity.class.getName(), path.getComponent().getClassName());
        // The started painting screen receives the picture record as its `svg_path` extra.
        assertEquals("9002", ((ImgInfo) path.getSerializableExtra("svg_path")).name);
    }
}
