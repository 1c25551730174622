// Stand-in for Huawei's HMS agent: no Huawei game service runs here, so the float window is only
// a shown or hidden flag.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.util.Log;

public class HMSAgent {
    public static class Game {
        private static boolean floatWindowShown;

        public static void showFloatWindow(Activity activity) {
            floatWindowShown = true;
            Log.d("HMSAgent", "showFloatWindow");
        }

        public static void hideFloatWindow(Activity activity) {
            floatWindowShown = false;
            Log.d("HMSAgent", "hideFloatWindow");
        }

        public static boolean isFloatWindowShown() {
            return floatWindowShown;
        }
    }
}
