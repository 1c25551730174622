/*
 * Adds the floating button's window and removes it again. createFloatWindow records the screen
 * size and builds overlay layout params, handing them to the FloatLayout before adding it. The
 * layout can then move itself by changing those same params. The static screen size stays zero
 * until the first window is made.
 */
package floatwindow.xishuang.float_lib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import floatwindow.xishuang.float_lib.view.FloatLayout;

/**
 * Puts the FloatLayout on the WindowManager and takes it off again. Holds the screen size in
 * pixels, as doubles so that callers scale by it without integer division, and the float's size
 * that FloatLayout publishes.
 */
public class FloatWindowManager {

    public static double screenWidth;
    public static double screenHeight;
    public static int floatWidth;
    public static int floatHeight;

    public static FloatLayout createFloatWindow(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        FloatLayout floatLayout = new FloatLayout(context);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = getFloatType(context);
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so keys and input focus stay with the game behind the button while
        // touches on the button still arrive.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With start and top gravity, params.x and params.y are offsets from the screen's top left
        // corner.
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatLayout.setParams(params);
        windowManager.addView(floatLayout, params);
        return floatLayout;
    }

    public static void removeFloatWindow(Context context, FloatLayout floatLayout) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(floatLayout);
    }

    /**
     * The overlay window type for the running Android version.
     */
    public static int getFloatType(Context context) {
        // Android 8 and later refuse TYPE_PHONE for apps, so the overlay type is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }
}
