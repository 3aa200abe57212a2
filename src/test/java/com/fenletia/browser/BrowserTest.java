/*
 * Robolectric tests driving the in-app browser, its video list and the WebDownloads screen against
 * a local HttpServer, which serves the same 96 KB array for any path. Before each test the server
 * starts on a free loopback port and the app's main directory is pointed at a fresh temp folder,
 * so downloads land under root/.SafeBox1/Videos/WebDownloads. Downloads run on real threads, so
 * the tests poll with waitFor, which also drains the main looper so posted updates take effect.
 * Context-menu actions are fed in as proxy MenuItems carrying an item id and a row position.
 */
package com.fenletia.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletia.browser.webdownloader.DownloadTask;
import com.fenletia.piclock.R;
import com.fenletia.piclock.YTD;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** The in-app browser, the video list of a page and the download manager, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private static final byte[] VIDEO = new byte[96 * 1024];
    private HttpServer server;
    private String base;
    private File root;
    private volatile String lastRange;
    private final CountDownLatch screenUp = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // The last byte differs from the rest, so a file that lacks or shifts its final byte fails
        // assertArrayEquals.
        Arrays.fill(VIDEO, (byte) 7);
        VIDEO[VIDEO.length - 1] = 9;
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Sends the file from the offset a Range header asks for; slowly, and once the screen is up, to a slow name.
        server.createContext("/", exchange -> {
            String range = lastRange = exchange.getRequestHeaders().getFirst("Range");
            // Strips every non-digit from the Range value, e.g. "bytes=32768-" becomes 32768; only
            // open-ended ranges parse correctly this way.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A request with a range gets 206 and only the remaining length, e.g. from 32768 that
            // is 98304 - 32768 = 65536 bytes.
            exchange.sendResponseHeaders(range == null ? 200 : 206, VIDEO.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // A "slow" path sends nothing until the test counts screenUp down, so the download
                // screen exists before any byte arrives.
                if (exchange.getRequestURI().getPath().contains("slow")) screenUp.await();
                // Sends 8192-byte chunks, 12 for the whole file. On slow paths a 150 ms sleep
                // follows each chunk, so a full transfer takes about 1.8 s and a pause lands
                // mid-file.
                for (int i = from; i < VIDEO.length; i += 8192) {
                    out.write(VIDEO, i, Math.min(8192, VIDEO.length - i));
                    out.flush();
                    Thread.sleep(exchange.getRequestURI().getPath().contains("slow") ? 150 : 0);
                }
            } catch (InterruptedException | java.io.IOException ignored) {
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        root = Files.createTempDirectory("root").toFile();
        YTD app = (YTD) RuntimeEnvironment.getApplication();
        // Downloads and the vault folders resolve against this temp root.
        app.setMain_dir(root);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void browserListsThePageVideosAndHandsOneToPlayerOrDownloads() {
        VJWeb web = Robolectric.buildActivity(VJWeb.class).setup().get();
        WebView webView = web.findViewById(R.id.webview);
        // Go with an empty field only shows the enter_url toast; no page is loaded.
        web.findViewById(R.id.go).performClick();
        assertEquals(web.getString(R.string.enter_url), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(webView).getLastLoadedUrl());

        ((EditText) web.findViewById(R.id.url_field)).setText("127.0.0.1:" + server.getAddress().getPort() + "/page.html");
        web.findViewById(R.id.go).performClick();
        assertEquals(base + "page.html", shadowOf(webView).getLastLoadedUrl());
        // Resources are fed straight to the page's WebViewClient. Only the .mp4 one, with its
        // query kept, reaches the video list; the stylesheet is left out.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, base + "style.css");
        shadowOf(webView).getWebViewClient().onLoadResource(webView, base + "clip.mp4?t=1");

        web.findViewById(R.id.videos).performClick();
        Intent listIntent = shadowOf(web).getNextStartedActivity();
        assertEquals(Arrays.asList(base + "clip.mp4?t=1"), listIntent.getStringArrayListExtra("VIDEO_URL"));
        ParsedVideoList list = Robolectric.buildActivity(ParsedVideoList.class, listIntent).setup().get();
        ListView rows = list.findViewById(R.id.parseVideoListView);
        // A row tap opens a dialog: its negative button starts an ACTION_VIEW with the URL as
        // data, and its positive button ends the list with result code 7.
        rows.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(base + "clip.mp4?t=1", play.getDataString());

        rows.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, shadowOf(list).getResultCode());
        // The list's result is handed to the browser by hand. The browser then starts WebDownloads
        // with the URL, a title taken from the last path segment without the query, and a save
        // path under the temp root.
        shadowOf(web).receiveResult(listIntent, 7, shadowOf(list).getResultIntent());
        Intent download = shadowOf(web).getNextStartedActivity();
        assertEquals(WebDownloads.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getBooleanExtra("IS_COMING_FROM_WEB", false));
        assertEquals(base + "clip.mp4?t=1", download.getStringExtra("url"));
        assertEquals("clip.mp4", download.getStringExtra("title"));
        assertEquals(new File(root, ".SafeBox1/Videos/WebDownloads/clip.mp4").getPath(), download.getStringExtra("downloadpath"));
    }

    @Test
    public void downloadCompletesIntoTheVaultAndIsListedPlayedAndDeleted() throws Exception {
        WebDownloads screen = startDownload("clip.mp4");
        DownloadTask task = task(screen, 0);
        File file = new File(task.getDownloadSavePath());
        // Waits for status 16; the whole file is then expected on disk with the server's size as
        // the total.
        waitFor(() -> task.getStatus() == 16);
        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
        assertEquals(VIDEO.length, task.getDownloadTotalSize());

        // A screen opened with no extras still lists the earlier download, so the list outlives
        // the first screen.
        WebDownloads reopened = Robolectric.buildActivity(WebDownloads.class).setup().get();
        assertEquals(1, list(reopened).getAdapter().getCount());
        reopened.onContextItemSelected(menuItem(0, 0));
        Intent play = shadowOf(reopened).getNextStartedActivity();
        assertEquals("video/*", play.getType());
        assertEquals(file.getPath(), play.getData().getPath());

        reopened.onContextItemSelected(menuItem(3, 0));
        assertFalse(file.exists());
        assertEquals(0, list(reopened).getAdapter().getCount());
        assertTrue(list(reopened).getEmptyView().isShown());
        assertEquals(0, list(Robolectric.buildActivity(WebDownloads.class).setup().get()).getAdapter().getCount());
    }

    @Test
    public void downloadPausesResumesFromWhereItStoppedAndCancels() throws Exception {
        WebDownloads screen = startDownload("slow.mp4");
        DownloadTask task = task(screen, 0);
        File file = new File(task.getDownloadSavePath());
        ListView rows = list(screen);
        // Releases the slow server only after the screen and its task exist.
        screenUp.countDown();
        // A KB/S speed in the row shows that bytes are flowing before the pause.
        waitFor(() -> rows.getChildCount() == 1
                && ((TextView) rows.getChildAt(0).findViewById(R.id.size)).getText().toString().contains("KB/S"));
        // Menu id 1 pauses, and status 4 follows. Two 400 ms waits then check that the file is
        // short of full size and does not grow while paused.
        screen.onContextItemSelected(menuItem(1, 0));
        waitFor(() -> task.getStatus() == 4);
        Thread.sleep(400);
        long paused = file.length();
        assertTrue(paused < VIDEO.length);
        Thread.sleep(400);
        assertEquals(paused, file.length());

        // Menu id 2 resumes. The server must see a Range starting at the paused length, so the
        // download goes on from the bytes already on disk.
        screen.onContextItemSelected(menuItem(2, 0));
        waitFor(() -> task.getStatus() == 2);
        assertEquals("bytes=" + paused + "-", lastRange);
        // Paused and resumed again while the last read still waits: one download goes on.
        screen.onContextItemSelected(menuItem(1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        screen.onContextItemSelected(menuItem(2, 0));
        waitFor(() -> task.getStatus() == 16);
        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));

        WebDownloads second = startDownload("slow2.mp4");
        DownloadTask cancelled = task(second, 0);
        waitFor(() -> cancelled.getStatus() == 2);
        // Menu id 4 cancels a running download; the row stays listed while its partial file is
        // removed.
        second.onContextItemSelected(menuItem(4, 0));
        assertEquals(1, list(second).getAdapter().getCount());
        waitFor(() -> !new File(cancelled.getDownloadSavePath()).exists());
    }

    @Test
    public void unreachableAddressFails() throws Exception {
        // With the server stopped, the connection cannot be made and the task is expected to reach
        // status 32.
        server.stop(0);
        WebDownloads screen = startDownload("gone.mp4");
        DownloadTask task = task(screen, 0);
        waitFor(() -> task.getStatus() == 32);
    }

    private WebDownloads startDownload(String name) {
        // Builds the same extras the browser sends when it hands over a download.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebDownloads.class)
                .putExtra("IS_COMING_FROM_WEB", true).putExtra("url", base + name).putExtra("title", name)
                .putExtra("downloadpath", new File(root, ".SafeBox1/Videos/WebDownloads/" + name).getPath());
        return Robolectric.buildActivity(WebDownloads.class, intent).setup().get();
    }

    private static ListView list(WebDownloads screen) {
        return screen.findViewById(R.id.download_list);
    }

    private static DownloadTask task(WebDownloads screen, int position) {
        // Each adapter item of the download list is the DownloadTask behind its row.
        return (DownloadTask) list(screen).getAdapter().getItem(position);
    }

    /** A context-menu item for the row at the position, as the list's context menu gives it. */
    private static MenuItem menuItem(int id, int position) {
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
        // The proxy answers only getItemId and getMenuInfo. Every other MenuItem method returns
        // null, so screen code calling one with a primitive return type would throw.
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[]{MenuItem.class},
                (proxy, method, args) -> method.getName().equals("getItemId") ? id
                        : method.getName().equals("getMenuInfo") ? info : null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each round. The
        // final check makes a timeout fail the test rather than hang it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void downloadFromTheWebWithoutWritePermissionBelowAndroid13OpensTheScreen() {
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to be API 30, where write permission is still checked; the finally block
        // restores the real value for other tests. Without that permission the screen is expected
        // to set no adapter.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            assertNull(list(startDownload("clip.mp4")).getAdapter());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
