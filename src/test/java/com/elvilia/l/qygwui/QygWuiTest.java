/*
 * Exercises QygWui end to end on a 500 by 800 dp mdpi screen, where one dp is one pixel. Each test
 * copies the sample game directory into a temporary folder served by its own ConfigServer on a
 * free port, then edits cfg.json, version.txt or switch.cfg. It then calls start(), which plays
 * the host: it starts QygWui, waits for the service request and creates FloatMonkService itself.
 * Assertions read the shadow WindowManager's views, the overlay's page holder and Robolectric's
 * toast records. stop() tears everything down and resets QygWui's static flags.
 */
package com.elvilia.l.qygwui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import configserver.ConfigServer;
import floatwindow.xishuang.float_lib.FloatActionController;
import floatwindow.xishuang.float_lib.FloatMonkService;
import floatwindow.xishuang.float_lib.view.DraggableFlagView;
import floatwindow.xishuang.float_lib.view.FloatLayout;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * QygWui hosted by an activity as a game hosts it, against the stand-in config server on
 * loopback. The test does the host's part: it creates the float service when the app asks for it
 * and runs the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w500dp-h800dp-mdpi")
public class QygWuiTest {
    /**
     * A fresh server root for each test, deleted afterwards, so edits to the served files never
     * touch the stubs directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ConfigServer server;
    private File game;
    private Activity activity;
    private ServiceController<FloatMonkService> service;

    @Before
    public void serve() throws Exception {
        File root = tmp.getRoot();
        File sample = new File("stubs/configserver/www/gamemgr/lianmeng");
        game = new File(root, "gamemgr/lianmeng");
        game.mkdirs();
        for (File f : sample.listFiles()) Files.copy(f.toPath(), new File(game, f.getName()).toPath());
        // Port 0 lets the server take a free port, which is why the URLs in cfg.json are rewritten
        // below.
        server = new ConfigServer(root, 0);
        NetFileIO.url = server.url();
        String cfg = new String(Files.readAllBytes(new File(game, "cfg.json").toPath()), "UTF-8");
        // The sample cfg.json names the fixed port 13006; pointing its URLs at this server keeps
        // image and page downloads here.
        write("cfg.json", cfg.replace("http://127.0.0.1:13006/", server.url()));
        // Granted by default; the refusal test turns it off again.
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        // Guarded because getInstance is null once a test has destroyed QygWui itself.
        if (QygWui.getInstance() != null) QygWui.getInstance().onDestroy();
        if (service != null) service.destroy();
        server.stop();
        // These flags are static, so a test that sets them would otherwise change every later
        // test.
        QygWui.useX5WebView = false;
        QygWui.visableOnTable = false;
    }

    private void write(String name, String content) throws Exception {
        Files.write(new File(game, name).toPath(), content.getBytes("UTF-8"));
    }

    /**
     * Polls every 50 ms and idles the main looper each round, so work posted from background
     * threads runs before the condition is checked. Fails once millis have passed.
     */
    private static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(50);
        }
    }

    /**
     * Robolectric only records startService, so once the app asks, the service is created here
     * from the recorded intent, waiting up to 15 s for the request.
     */
    private QygWui start() throws Exception {
        QygWui qyg = QygWui.init(activity, "lianmeng");
        qyg.start();
        qyg.onResume();
        final Intent[] started = new Intent[1];
        // The one-element array carries the intent out of the lambda, which may only capture
        // effectively final locals.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null, 15000);
        service = Robolectric.buildService(FloatMonkService.class, started[0]).create();
        // lets the timers that the ready event starts at once post their work, and runs it
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
        return qyg;
    }

    /**
     * The first FloatLayout among the window's views, or null when no service has put one there.
     */
    private static FloatLayout floatLayout() {
        Object wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
            if (v instanceof FloatLayout) return (FloatLayout) v;
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Always presses at (10, 10), so the move and up are offset from there by (x - 10, y - 10);
     * then idles to run what the up posts.
     */
    private static void drag(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, MotionEvent.ACTION_MOVE, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WindowManager.LayoutParams params(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    /**
     * Null when no overlay is attached. Otherwise gives the URL of the top page, the last child,
     * read from the system WebView's shadow or from the X5 view's own getUrl.
     */
    private static String openedPage(QygWui qyg) {
        if (qyg.vg == null || qyg.vg.getParent() == null) return null;
        ViewGroup pages = qyg.vg.findViewById(R.id.webViewLayout);
        View page = pages.getChildAt(pages.getChildCount() - 1);
        return page instanceof WebView ? shadowOf((WebView) page).getLastLoadedUrl() : ((com.tencent.smtt.sdk.WebView) page).getUrl();
    }

    /**
     * Rewrites one key of the served cfg.json and keeps all the others.
     */
    private void cfg(String key, Object value) throws Exception {
        JSONObject cfg = new JSONObject(new String(Files.readAllBytes(new File(game, "cfg.json").toPath()), "UTF-8"));
        cfg.put(key, value);
        write("cfg.json", cfg.toString());
    }

    /**
     * The bitmap an ImageView shows; it is compared by identity with nio.imgs to tell which image
     * is up.
     */
    private static Bitmap shown(View imageView) {
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    @Test
    public void newerVersionDownloadsTheFilesAndTheSameVersionLoadsThemLocally() throws Exception {
        // A version above the stored one makes QygWui download every file into its private wdir
        // directory.
        write("version.txt", "1\n");
        start().onDestroy();
        File wui = activity.getDir(NetFileIO.wdir, Context.MODE_PRIVATE);
        for (String name : new String[]{"cfg.json", "btn.png", "game1.png", "game2.png"})
            assertTrue(name, new File(wui, name).isFile());
        assertEquals("1", new String(Files.readAllBytes(new File(wui, "version.txt").toPath())));
        // Destroyed by hand because QygWui's onDestroy only records a stop request under
        // Robolectric, and the next start() builds a new service.
        service.destroy();

        // With the version unchanged, the edited cfg.json is never fetched, so the stored
        // single-button type and images stay in use.
        cfg("type", QygWui.QW_TYPE_BUILTIN_BTN);
        QygWui qyg = start();
        assertEquals(QygWui.QW_TYPE_SINGLE_BTN, qyg.nio.type);
        assertNotNull(qyg.nio.imgs[1]);
        assertEquals(View.VISIBLE, floatLayout().getVisibility());
    }

    @Test
    public void singleButtonStandsAtTheScaledPositionRotatesItsImagesAndOpensThePageShown() throws Exception {
        QygWui qyg = start();
        FloatLayout fl = floatLayout();
        // 500 px wide on a 720 design, 800 high on 1280
        assertEquals(69, params(fl).x);
        assertEquals(250, params(fl).y);
        DraggableFlagView badge = fl.findViewById(R.id.main_dfv);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText());
        // A count of zero hides the badge through FloatMonkService.setObtainNumber.
        FloatActionController.getInstance().setObtainNumber(0);
        assertEquals(View.GONE, badge.getVisibility());

        // the first turn comes at once and shows imgs[1], the next one 5 s later imgs[0]
        View button = fl.findViewById(R.id.float_id);
        waitFor(() -> shown(button) == qyg.nio.imgs[1], 1000);
        waitFor(() -> shown(button) == qyg.nio.imgs[0], 6000);

        // The tap opens the page for the image now shown, imgs[0], and hides the button while the
        // overlay is up.
        tap(fl);
        assertEquals(qyg.nio.h5Urls[0], openedPage(qyg));
        assertEquals(View.GONE, fl.getVisibility());

        // float_id inside the overlay is its close control: it detaches the overlay, drops its
        // pages and shows the button again at the left edge.
        qyg.vg.findViewById(R.id.float_id).performClick();
        assertNull(openedPage(qyg));
        assertEquals(0, ((ViewGroup) qyg.vg.findViewById(R.id.webViewLayout)).getChildCount());
        assertEquals(View.VISIBLE, fl.getVisibility());
        assertEquals(0, params(fl).x);
    }

    @Test
    public void multiButtonListWaitsAtTheLeftEdgeAndEachIconOpensItsPage() throws Exception {
        cfg("type", QygWui.QW_TYPE_MULTI_BTN);
        cfg("imgs", new JSONArray().put(server.url() + "gamemgr/lianmeng/game1.png")
                .put(server.url() + "gamemgr/lianmeng/game2.png").put(server.url() + "gamemgr/lianmeng/btn.png"));
        QygWui qyg = start();
        FloatLayout fl = floatLayout();
        assertEquals("3", ((DraggableFlagView) fl.findViewById(R.id.main_dfv)).getText());
        // only the button at the row's right end stays on screen
        View button = fl.findViewById(R.id.float_id);
        // The row is pushed left by its width minus the button's width, so x is negative; for
        // example, a 180 px row with a 60 px button sits at -120.
        waitFor(() -> params(fl).x < 0 && params(fl).x == button.getWidth() - fl.getWidth(), 2000);

        // The second icon opens h5Urls[1], and that overlay is closed before the next tap.
        tap(fl.findViewById(R.id.imageView2));
        assertEquals(qyg.nio.h5Urls[1], openedPage(qyg));
        qyg.vg.findViewById(R.id.float_id).performClick();

        tap(fl.findViewById(R.id.imageView3));
        // The third icon opens no overlay at all.
        assertNull(openedPage(qyg));
    }

    @Test
    public void builtInButtonStartsHiddenAndOpensTheBuiltInPage() throws Exception {
        // The built-in type keeps the button hidden until show() is called.
        cfg("type", QygWui.QW_TYPE_BUILTIN_BTN);
        QygWui qyg = start();
        FloatLayout fl = floatLayout();
        assertEquals(View.GONE, fl.getVisibility());
        qyg.show();
        tap(fl);
        assertEquals(qyg.nio.bulitInH5Url, openedPage(qyg));
    }

    @Test
    public void theSwitchHidesTheButtonAndThePollFollowsItsChanges() throws Exception {
        cfg("type", QygWui.QW_TYPE_MULTI_BTN);
        // The switch is written both with and without a trailing newline; 0 hides the button from
        // the first load.
        write("switch.cfg", "0\n");
        start();
        FloatLayout fl = floatLayout();
        assertEquals(View.GONE, fl.getVisibility());
        write("switch.cfg", "1");
        // Up to 25 s for the periodic poll to pick up the changed switch.
        waitFor(() -> fl.getVisibility() == View.VISIBLE, 25000);
        write("switch.cfg", "0");
        waitFor(() -> fl.getVisibility() == View.GONE, 25000);
    }

    @Test
    public void pauseHidesTheButtonResumeShowsItAndDestroyStopsTheService() throws Exception {
        // java.util.Timer threads are named Timer-N by default, so their count shows whether
        // QygWui's timers end after destroy. Leftover timers from earlier tests are allowed for by
        // the before count.
        Callable<Long> timers = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
        long before = timers.call();
        QygWui qyg = start();
        FloatLayout fl = floatLayout();
        qyg.onPause();
        assertEquals(View.GONE, fl.getVisibility());
        qyg.onResume();
        assertEquals(View.VISIBLE, fl.getVisibility());
        // With visableOnTable set, pausing leaves the button showing.
        QygWui.visableOnTable = true;
        qyg.onPause();
        assertEquals(View.VISIBLE, fl.getVisibility());

        qyg.onDestroy();
        // Robolectric records the stop request without destroying the service; stop() destroys it
        // later.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(FloatMonkService.class.getName(), stopped.getComponent().getClassName());
        assertNull(QygWui.getInstance());
        waitFor(() -> timers.call() <= before, 2000);
    }

    @Test
    public void x5WebViewOpensThePage() throws Exception {
        QygWui.useX5WebView = true;
        QygWui qyg = start();
        // Waits for the rotation to reach index 1, so the tap opens h5Urls[1].
        waitFor(() -> qyg.singleTypeBtnInd == 1, 1000);
        tap(floatLayout());
        ViewGroup pages = qyg.vg.findViewById(R.id.webViewLayout);
        assertTrue(pages.getChildAt(0) instanceof com.tencent.smtt.sdk.WebView);
        assertEquals(qyg.nio.h5Urls[1], openedPage(qyg));
        qyg.vg.findViewById(R.id.float_id).performClick();
        assertEquals(0, pages.getChildCount());
    }

    @Test
    public void unreachableServerShowsTheNetworkToast() throws Exception {
        // Stopping the server first makes the version check fail.
        server.stop();
        start();
        assertTrue(ShadowToast.showedToast("版本检查失败"));
        assertEquals("加载异常 请检查网络环境", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLastImageEndsTheLoadAndABrokenConfigShowsTheNetworkToast() throws Exception {
        // The last image is absent from the server, so its download fails, yet the load must still
        // end with bIoEnd set.
        cfg("imgs", new JSONArray().put(server.url() + "gamemgr/lianmeng/game1.png").put(server.url() + "gamemgr/lianmeng/none.png"));
        QygWui qyg = start();
        assertTrue(ShadowToast.showedToast("部分资源更新失败"));
        assertTrue(qyg.nio.bIoEnd);
        qyg.onDestroy();
        service.destroy();

        // A higher version forces a fresh fetch of cfg.json, which now holds only a type and is
        // rejected.
        write("version.txt", "2");
        write("cfg.json", "{\"type\": 0}");
        start();
        assertTrue(ShadowToast.showedToast("配置文件获取失败"));
        assertEquals("加载异常 请检查网络环境", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerTooSlowForThePollShowsTheNetworkToast() throws Exception {
        // accepts connections and never answers, so the poll starts the service before the load ends
        QygWui qyg;
        // Bound on loopback with a backlog of 50: the system accepts connections, but nothing
        // reads or answers them.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            NetFileIO.url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            qyg = start();
            assertEquals("加载异常 请检查网络环境", ShadowToast.getTextOfLatestToast());
        }
        // closing it fails the held downloads, which end here and not in a later test
        waitFor(() -> qyg.nio.bIoEnd, 15000);
    }

    @Test
    public void refusedOverlayPermissionAsksForItAndStartsNoService() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        QygWui.init(activity, "lianmeng").start();
        waitFor(() -> ShadowToast.showedToast("权限异常 浮窗可能无法显示"), 10000);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The screen opened is the overlay permission page for this package.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + activity.getPackageName(), asked.getDataString());
        // nor does the poll, 10 s later
        Thread.sleep(10500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aDragMovesTheButtonOnlyWhenMoveableAndIsNoTap() throws Exception {
        QygWui qyg = start();
        FloatLayout fl = floatLayout();
        // A drag from (10, 10) to (30, 40) moves the button and must not count as a tap.
        drag(fl, 30, 40);
        assertEquals(20, params(fl).x);
        assertNull(openedPage(qyg));

        FloatActionController.getInstance().setMoveable(false);
        drag(fl, 80, 80);
        // Once the button is not moveable, the same kind of drag leaves x where it was and still
        // opens nothing.
        assertEquals(20, params(fl).x);
        assertNull(openedPage(qyg));
    }

    @Test
    public void draggingTheBadgeAwayDismissesIt() throws Exception {
        start();
        View badge = floatLayout().findViewById(R.id.main_dfv);
        // At mdpi the dismiss distance is 20 px: (10, 10) to (15, 15) is about 7 px and snaps
        // back, while (100, 100) is about 127 px and dismisses the badge.
        drag(badge, 15, 15);
        assertEquals(View.VISIBLE, badge.getVisibility());
        drag(badge, 100, 100);
        assertEquals(View.GONE, badge.getVisibility());
    }
}
