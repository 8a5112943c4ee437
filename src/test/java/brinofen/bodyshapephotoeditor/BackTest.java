/*
 * Robolectric tests of the exit screen against a local HTTP server that lists apps. They check
 * that the grid shows three apps with icons and that a click opens the app's link. They check that
 * the exit dialog's No leads back to the launcher. They check that a cached list is reused while
 * fresh and fetched again once stale. They check that an empty answer is asked for only once, and
 * that no server with nothing cached leaves the grid empty. Each test gets its own server on a
 * free port, and Glob.serverUrl points at it before any screen starts.
 */
package brinofen.bodyshapephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import brinofen.bodyshapephotoeditor.Activity.Back_Activity;
import brinofen.bodyshapephotoeditor.Activity.MainActivity;
import brinofen.bodyshapephotoeditor.server_data.Glob;
import brinofen.bodyshapephotoeditor.server_data.PreferencesUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** With the other-apps server stand-in running on this machine, serving stubs/server's three apps. */
@RunWith(RobolectricTestRunner.class)
public class BackTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // The server class sits in the unnamed package, which code in a named package cannot
        // import, so it is reached by reflection. Port 0 lets the system choose a free port, which
        // is read back on the next line.
        this.server = (HttpServer) Class.forName("OtherAppsServer").getMethod("start", int.class, File.class)
                .invoke(null, 0, new File("stubs/server"));
        Glob.serverUrl = "http://localhost:" + this.server.getAddress().getPort() + "/apps";
    }

    @After
    public void stopServer() {
        this.server.stop(0);
    }

    /** Opens the exit screen from the launcher's back and waits up to 5 s for the grid to show its apps. */
    private static GridView exitScreen(boolean withIcons) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        GridView grid = Screens.next(main, Back_Activity.class).findViewById(R.id.applist3);
        // The loop runs up to 50 rounds of 100 ms, about 5 s. It stops once three cells exist;
        // with withIcons it also waits until the third cell has a drawable. Short-circuiting means
        // icon() is only called once a third cell exists. Idling the main looper runs work queued
        // on the main thread, such as the icon posts.
        for (int i = 0; i < 50 && (grid.getChildCount() < 3 || withIcons && icon(grid, 2) == null); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return grid;
    }

    private static Object icon(GridView grid, int position) {
        // The drawable stays null until the icon's download finishes and its post runs, since the
        // adapter clears the image first.
        return ((ImageView) grid.getChildAt(position).findViewById(R.id.app_icon)).getDrawable();
    }

    private static String name(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.app_name)).getText().toString();
    }

    @Test
    public void exitScreenListsAppsAndExitDialogLeadsBack() throws Exception {
        GridView grid = exitScreen(true);
        assertEquals(3, grid.getChildCount());
        assertEquals("Red Notes", name(grid, 0));
        assertEquals("Blue Tasks", name(grid, 2));
        assertNotNull(icon(grid, 0));
        Back_Activity back = (Back_Activity) grid.getContext();

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent view = shadowOf(back).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/apps/green-weather"), view.getData());

        back.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.adView).getVisibility());
        dialog.findViewById(R.id.btn_no).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertTrue(back.isFinishing());
    }

    @Test
    public void cacheServesForSixHoursThenIsRefreshed() throws Exception {
        exitScreen(false);
        // With the server stopped, the second visit can only get its list from the cache the first
        // visit wrote.
        this.server.stop(0);
        assertEquals("Red Notes", name(exitScreen(false), 0));

        // Seven hours later the cache is stale: the list is fetched again, now from a server that
        // knows other apps.
        PreferencesUtils pref = PreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        // 7 * 3600 * 1000 is 25,200,000 ms, so the stored time lies seven hours before now.
        pref.setPrefString("time_of_get_app_EXIT", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 7 * 3600 * 1000L)));
        // The cache's only app is "Old", so seeing "Red Notes" afterwards proves the list was
        // fetched again rather than read from here.
        pref.setPrefString("exit_json", "[{\"app_name\":\"Old\",\"url\":\"u\",\"app_img\":\"i\"}]");
        // startServer also points Glob.serverUrl at the new port, and @After later stops this new
        // server.
        startServer();
        assertEquals("Red Notes", name(exitScreen(false), 0));
    }

    @Test
    public void emptyAnswerIsAskedForOnce() throws Exception {
        this.server.stop(0);
        final AtomicInteger calls = new AtomicInteger();
        this.server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        this.server.createContext("/apps", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                calls.incrementAndGet();
                // A length of -1 sends a 200 answer with no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        this.server.start();
        Glob.serverUrl = "http://localhost:" + this.server.getAddress().getPort() + "/apps";
        GridView grid = exitScreen(false);
        assertNull(grid.getAdapter());
        // The wait runs its full 5 s because no cell ever appears, yet the server is asked only
        // once.
        assertEquals(1, calls.get());
    }

    @Test
    public void serverDownAndNothingCachedShowsEmptyGrid() throws Exception {
        this.server.stop(0);
        GridView grid = exitScreen(false);
        assertNull(grid.getAdapter());
        // A failed fetch stores nothing, and getPrefString gives "" for a missing key.
        assertEquals("", PreferencesUtils.getInstance(grid.getContext()).getPrefString("exit_json"));
    }
}
