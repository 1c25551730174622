/*
 * Runs WuiHostActivity end to end under Robolectric against ConfigServer on port 13006 and prints
 * what it sees instead of asserting. The test points NetFileIO at the server, grants the overlay
 * permission and sets up the activity. It loops the main looper until the app asks for a service,
 * creates FloatMonkService from that request itself and taps the newest window. It then reads the
 * page in the overlay that appears and closes that overlay. main runs the test through JUnit and
 * exits with 0 on success and 1 on any failure.
 */
package com.elvilia.l.qygwui.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.elvilia.l.qygwui.NetFileIO;
import com.elvilia.l.qygwui.R;

import configserver.ConfigServer;
import floatwindow.xishuang.float_lib.FloatMonkService;
import floatwindow.xishuang.float_lib.view.FloatLayout;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Runs WuiHostActivity under Robolectric against the stand-in config server on loopback, doing
 * only the host's part: grant the overlay permission, create the float service when the app asks
 * for it, keep the main looper running. Then taps the button, prints the page that opened in the
 * overlay and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class WuiStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(WuiStart.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Every view added to the shadow WindowManager; the test treats the last one as the newest
     * window.
     */
    private static List<View> windows() {
        Object wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    @Test
    public void start() throws Exception {
        ConfigServer server = new ConfigServer(new File("stubs/configserver/www"), 13006);
        NetFileIO.url = server.url();
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<WuiHostActivity> host = Robolectric.buildActivity(WuiHostActivity.class).setup();

        Intent asked = null;
        // Robolectric only records startService calls, so this idles the main looper for up to 15
        // s until the app's request shows up. Idling lets work posted from background threads run.
        // If the request never arrives, asked stays null.
        for (long end = System.currentTimeMillis() + 15000; asked == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Thread.sleep(50);
        }
        // Creating the service adds the FloatLayout to the window, so the button becomes the last
        // view.
        Robolectric.buildService(FloatMonkService.class, asked).create();
        shadowOf(Looper.getMainLooper()).idle();

        View button = windows().get(windows().size() - 1);
        System.out.println("button on screen: " + (button instanceof FloatLayout && button.isShown()));
        long now = SystemClock.uptimeMillis();
        // A down and an up at one spot, with no move in between, is the tap that opens the page.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The page overlay is added after the button, so it is now the last window, and the first
        // child of its page holder is the loaded WebView.
        ViewGroup overlay = (ViewGroup) windows().get(windows().size() - 1);
        ViewGroup pages = overlay.findViewById(R.id.webViewLayout);
        System.out.println("opened in the overlay: " + shadowOf((WebView) pages.getChildAt(0)).getLastLoadedUrl());
        // float_id inside the overlay closes it; the next line checks that the overlay left the
        // window list and the button is visible again.
        overlay.findViewById(R.id.float_id).performClick();
        System.out.println("overlay closed: " + !windows().contains(overlay) + ", button shown again: " + button.isShown());

        // The activity is torn down first so that QygWui's onDestroy runs while the server is
        // still up.
        host.pause().stop().destroy();
        server.stop();
    }
}
