// Stand-in for the ad SDK: no ad network here. Both ad kinds report a successful init, and every
// interstitial asked for reports that it was presented.
package game.qyg.sdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import game.qyg.sdk.listener.ChaPingListener;
import game.qyg.sdk.listener.InitListener;

public class JfSdkUtil {

    private static final JfSdkUtil instance = new JfSdkUtil();

    public static JfSdkUtil getInstance() {
        return instance;
    }

    public void onApplication(Application application, boolean debug) {
        Log.d("JfSdkUtil", "onApplication debug " + debug);
    }

    public void initChaPing(Activity activity, InitListener listener) {
        listener.initChaPingSuccess();
        listener.initShiPinSuccess();
    }

    public void showChaPing(Activity activity, int type, ChaPingListener listener) {
        Log.d("JfSdkUtil", "showChaPing " + type);
        listener.onAdPresent("stand-in interstitial");
    }
}
