/*
 * Holds no state. Below Android 6 the permission is granted at install, so only later versions are
 * checked at run time; on refusal the caller gets false at once while the settings screen opens.
 */
package floatwindow.xishuang.float_lib.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Checks whether the app may draw overlays, and sends the user to the system's screen for that
 * permission when it may not.
 */
public class FloatPermissionManager {

    private static final FloatPermissionManager instance = new FloatPermissionManager();

    public static FloatPermissionManager getInstance() {
        return instance;
    }

    /**
     * True when the float window may be shown; otherwise opens the overlay permission screen for
     * this package and answers false.
     */
    public boolean applyFloatWindow(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // Needed because the context may be the application rather than an activity, and starting
        // an activity from a non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }
}
