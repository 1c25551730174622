/*
 * Singleton that drives a floating button, run by a FloatActionController service, and a
 * full-screen web-page overlay on top of the host activity. The constructor registers a receiver
 * for "floatLayoutEvent" broadcasts and starts a 10-second poll that refreshes the remote switch
 * through NetFileIO. The poll keeps asking the service to start until it broadcasts ind -2; after
 * that, it shows or hides the button by curSwitch. The -2 broadcast configures the button from
 * nio.type, and any other ind opens a web page. Call order: init, then start to create nio, which
 * the poll, the receiver and onResume all read; onDestroy tears everything down and clears the
 * singleton.
 */
package com.elvilia.l.qygwui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.smtt.sdk.QbSdk;

import floatwindow.xishuang.float_lib.FloatActionController;
import floatwindow.xishuang.float_lib.FloatWindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class QygWui
{
    /**
     * Set by init and cleared by onDestroy, so a later init builds a fresh object with a new
     * receiver and timers.
     */
    private static QygWui instance = null;
    private QygWui(Activity act, String gid)
    {
        activity = act;
        gameid = gid;
        IntentFilter filter = new IntentFilter();
        filter.addAction("floatLayoutEvent");
        act.registerReceiver(fbr, filter);
        timer = new Timer();

        TimerTask poll = new TimerTask() {
                @Override
                public void run()
                {
                    // Read once, since onDestroy may clear the field while this runs.
                    NetFileIO nio = QygWui.this.nio;
                    if (nio == null)
                        return;

                    nio.getSwitch();
                    if (!serviceStarted)
                    {
                        // The service's overlay needs the permission that ioEnd asked for.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(act))
                            FloatActionController.getInstance().startMonkServer(act);
                    }
                    else
                    {
                        if (inResume)
                        {
                            if (!nio.curSwitch.equals("0"))
                            {
                                if (vg == null || vg.getParent() == null)
                                {
                                    show();
                                }
                            }
                            else
                                hide();
                        }
                    }
                }
            };
        // This poll runs on its own Timer, not on timer, so replacing timer does not stop it;
        // onDestroy cancels it.
        pollTimer = new Timer();
        pollTimer.schedule(poll, 10000, 10000);
    }

    /**
     * Only the first call uses act and gid; later calls return the existing object unchanged.
     */
    public static QygWui init(Activity act, String gid)
    {
        if (instance == null)
            instance = new QygWui(act, gid);
        return instance;
    }

    /**
     * Returns null before init and after onDestroy.
     */
    public static QygWui getInstance()
    {
        return instance;
    }
    /**
     * When true, onPause leaves the floating button shown.
     */
    public static boolean visableOnTable = false;
    /**
     * Codes compared against nio.type to choose the button layout and behaviour.
     */
    public static final int QW_TYPE_SINGLE_BTN = 0;
    public static final int QW_TYPE_MULTI_BTN  = 1;
    public static final int QW_TYPE_BUILTIN_BTN  = 2;

    /**
     * The single and built-in types share one layout; only the multi type uses the game-list
     * layout.
     */
    public static final int QW_LAYOUT_SINGLE_BTN = R.layout.float_littlemonk_layout;
    public static final int QW_LAYOUT_MULTI_BTN = R.layout.float_gamelist;
    public static final int QW_LAYOUT_BUILTIN_BTN = R.layout.float_littlemonk_layout;

    /**
     * Read on each showWebView call to pick an X5 view or the default web view.
     */
    public static boolean useX5WebView = false;

    /**
     * Until this runs, nio is null and the poll returns at once.
     */
    public void start()
    {
        instance.nio = new NetFileIO(instance.activity, instance.gameid);
    }

    /**
     * serviceStarted is not reset here, so the poll does not start the service again.
     */
    public void stop()
    {
        FloatActionController.getInstance().stopMonkServer(instance.activity);
    }
    
    public NetFileIO nio = null;
    Activity activity;

    String gameid;
    WindowManager wm;
    ViewGroup vg;

    /**
     * Posted to the UI thread because the poll and timer tasks call this from Timer threads.
     */
    public void show()
    {
        if (activity != null)
        {
            Runnable action = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        FloatActionController.getInstance().show();
                    }
                };
            activity.runOnUiThread(action);
        }
    }

    public void hide()
    {
        if (activity != null)
        {
            Runnable action = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        FloatActionController.getInstance().hide();
                    }
                };
            activity.runOnUiThread(action);
        }
    }

    private boolean serviceStarted = false;

    /**
     * The web overlay is only made invisible, not removed, so onResume can reveal it with its page
     * intact.
     */
    public void onPause()
    {
        inResume = false;
        if (!visableOnTable)
            hide();

        if (vg != null && vg.getParent() != null)
            vg.setVisibility(View.INVISIBLE);
    }
    private boolean inResume;
    /**
     * Expects start to have created nio; reveals an open web overlay if there is one, otherwise
     * shows the button.
     */
    public void onResume()
    {
        inResume = true;
        if (!nio.curSwitch.equals("0"))
        {
            if (vg != null && vg.getParent() != null)
                vg.setVisibility(View.VISIBLE);
            else
                show();
        }
    }

    /**
     * Clearing inResume first keeps an in-flight poll from showing the button again during
     * teardown.
     */
    public void onDestroy()
    {
        inResume = false;
        hide();
        FloatActionController.getInstance().stopMonkServer(activity);
        if (fbr != null)
            activity.unregisterReceiver(fbr);

        if (timer != null)
            timer.cancel();
        pollTimer.cancel();

        // The overlay is removed only if it is still attached; a page already closed by its button
        // has detached it.
        if (wm != null && vg != null)
        {
            if (vg.getParent() != null)
                wm.removeViewImmediate(vg);
            vg = null;
            wm = null;
        }

        // A poll that runs after this sees null and returns.
        nio = null;
        instance = null;
    }

    /**
     * One overlay root is reused across calls, and each call adds a new web view into
     * webViewLayout; closing removes and destroys it.
     */
    public void showWebView(String url)
    {
        // Both are created lazily on the first call and reused afterwards.
        if (wm == null)
            wm = (WindowManager)activity.getSystemService(Activity.WINDOW_SERVICE);
        if (vg == null)
            vg = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.qygwui_webgameview, null);

        ViewGroup v;
        if (useX5WebView)
        {
            // The X5 environment is initialized again on every call that uses X5.
            QbSdk.initX5Environment(activity, null);
            MX5View wv = new MX5View();
            v = wv.makeX5WebView(activity);
            wv.loadUrl(url);
        }
        else
        {
            DefWebView wv = new DefWebView();
            v = wv.makeWebView(activity);
            wv.loadUrl(url);
        }

        FrameLayout fl = vg.findViewById(R.id.webViewLayout);
        fl.addView(v);
        // Kept in a separate variable because the click handler's parameter hides v.
        ViewGroup page = v;

        View closebtn = vg.findViewById(R.id.float_id);
        // Closing removes the overlay and its page and brings the floating button back on the left.
        closebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    //do close
                    wm.removeView(vg);
                    fl.removeAllViews();
                    if (page instanceof android.webkit.WebView) ((android.webkit.WebView) page).destroy();
                    else ((com.tencent.smtt.sdk.WebView) page).destroy();
                    FloatActionController.getInstance().show();
                    FloatActionController.getInstance().showLeft();
                }
            });
        // Full-screen, with FLAG_NOT_FOCUSABLE so the window takes no input focus and key events
        // go to the window behind it.
        WindowManager.LayoutParams wmp = new  WindowManager.LayoutParams();
        wmp.x = 0;
        wmp.y = 0;
        wmp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmp.type = FloatWindowManager.getFloatType(activity);
        // A view can be added to the window manager only once at a time, so an attached overlay is
        // removed before it is re-added with the new parameters.
        if (vg.getParent() != null)
            wm.removeViewImmediate(vg);
            wm.addView(vg, wmp);
    }

    /**
     * -1 selects the built-in URL even when h5Urls is null; any other index must fall inside
     * h5Urls, or the call returns silently. With 3 URLs, ind 3 or -5 does nothing and ind 2 opens
     * h5Urls[2].
     */
    public void showWebView(int ind)
    {
        if (ind != -1 && (nio.h5Urls == null || ind < 0 || ind >= nio.h5Urls.length))
            return;
        showWebView(ind == -1 ? nio.bulitInH5Url : nio.h5Urls[ind]);
    }

    /**
     * Image currently shown by the single-type button; a click opens the h5Url with the same
     * index.
     */
    int singleTypeBtnInd = 0;
    FBroadcastReciver fbr = new FBroadcastReciver();
    private class FBroadcastReciver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("floatLayoutEvent"))
            {
                String key = intent.getStringExtra("key");
                // -1 when the extra is absent, so a broadcast with no index is handled like a
                // click on a single or built-in button.
                int ind = intent.getIntExtra("ind", -1);
                // -2 is the service's signal that it is running; the button is configured only
                // then.
                if (ind == -2)
                {
                    // Set before the network check, so the poll stops restarting the service even
                    // if setup returns early.
                    serviceStarted = true;

                    // Falls back to local resources when network loading has not finished.
                    if (!nio.bIoEnd)
                        nio.loadLocalRes();

                    if (nio.bulitInH5Url == null || nio.h5Urls == null)//网络错误
                    {
                        Toast.makeText(activity, "加载异常 请检查网络环境", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // An unknown type leaves rtid at 0.
                    int rtid = 0;
                    if (nio.type == QW_TYPE_SINGLE_BTN)
                        rtid = QW_LAYOUT_SINGLE_BTN;
                    else if (nio.type == QW_TYPE_MULTI_BTN)
                        rtid = QW_LAYOUT_MULTI_BTN;
                    else if (nio.type == QW_TYPE_BUILTIN_BTN)
                        rtid = QW_LAYOUT_BUILTIN_BTN;

                    FloatActionController.getInstance().setType(rtid);
                    Rect frame = new Rect();
                    // The top of the visible display frame is the height taken by the status bar,
                    // used as the button's top offset.
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    int ch = frame.top;
                    FloatActionController.getInstance().setTopHeight(ch);
                    FloatActionController.getInstance().setObtainNumber(nio.imgs.length);
                    FloatActionController.getInstance().setImage(nio.builtInImg);
                    FloatActionController.getInstance().setImages(nio.imgs);
                    FloatActionController.getInstance().setMoveable(nio.move);
                    if (nio.type == QW_TYPE_SINGLE_BTN)
                    {
                        // Scales the design position from devW×devH to the real screen, e.g.
                        // screenWidth 1440, devW 720, defX 100 gives x 200.
                        double defX = (FloatWindowManager.screenWidth / nio.devW) * nio.defX;//缩放百分比
                        double defY = (FloatWindowManager.screenHeight / nio.devH) * nio.defY;
                        FloatActionController.getInstance().setDefPosition((int)defX, (int)defY);
                        // Runs at once and then every 5 seconds, advancing and wrapping the image
                        // index; with 3 images it cycles 1, 2, 0, 1.
                        TimerTask task =  new TimerTask() {
                            public void run() {
                                // Read once, since onDestroy may clear the field before ui runs.
                                NetFileIO nio = QygWui.this.nio;
                                singleTypeBtnInd++;
                                if (singleTypeBtnInd >= nio.imgs.length)
                                    singleTypeBtnInd = 0;

                                Runnable ui = new Runnable(){
                                    @Override
                                    public void run()
                                    {
                                        FloatActionController.getInstance().setImage(nio.imgs[singleTypeBtnInd]);
                                    }
                                };
                                // Image changes must happen on the UI thread.
                                activity.runOnUiThread(ui);
                            }
                        };
                        // A cancelled Timer cannot be reused, so a new one replaces it; cancelling
                        // first also keeps a repeated -2 broadcast from running two rotations.
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(task, 0, 5000);
                    }
                    else if (nio.type == QW_TYPE_BUILTIN_BTN)
                    {
                        //启动不可见
                        hide();
                    }
                    else if (nio.type == QW_TYPE_MULTI_BTN)
                    {
                        double defX = 0;
                        // Places the list button on the left edge, halfway down the screen, less
                        // the status-bar height.
                        double defY = (FloatWindowManager.screenHeight / 2);
                        FloatActionController.getInstance().setDefPosition((int)defX, (int)defY - ch);

                        TimerTask task =  new TimerTask() {
                            public void run() {
                                Runnable ui = new Runnable(){
                                    @Override
                                    public void run()
                                    {
                                        FloatActionController.getInstance().edgeLeftCenter();
                                    }
                                };
                                activity.runOnUiThread(ui);
                            }
                        };
                        // A one-shot Timer snaps the button to the left centre 100 ms later, on
                        // the UI thread.
                        new Timer().schedule(task, 100);
                    }

                    // Setup still runs when the switch is "0" so the button is ready once the poll
                    // sees it change.
                    if (nio.curSwitch.equals("0"))
                        hide();
                }
                else
                {
                    // -1 is a click on a single or built-in button; for the multi type this branch
                    // does nothing.
                    if (ind == -1)
                    {
                        // Opens the page matching the image shown at the moment of the click.
                        if (nio.type == QW_TYPE_SINGLE_BTN)
                        {
                            showWebView(singleTypeBtnInd);
                            FloatActionController.getInstance().edgeLeftCenter();
                            FloatActionController.getInstance().hide();
                        }
                        else if (nio.type == QW_TYPE_BUILTIN_BTN)
                        {
                            //打开内嵌的H5
                            showWebView(-1);
                            FloatActionController.getInstance().edgeLeftCenter();
                            FloatActionController.getInstance().hide();
                        }
                    }
                    else
                    {
                        // Any other index is an entry picked from the multi-button list.
                        showWebView(ind);
                        FloatActionController.getInstance().edgeLeftCenter();
                        FloatActionController.getInstance().hide();
                    }
                }
            }
        }
    }

    /**
     * Replaced by the rotation timer when a single-type button is configured; pollTimer is
     * separate and only onDestroy stops it.
     */
    Timer timer;
    Timer pollTimer;
}
