// Stand-in for the Huawei pay and sign-in wrapper: no Huawei service runs here, so connecting and
// signing in report failure.
package game.qyg.sdk.huaweipay;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import game.qyg.sdk.huaweipay.listener.HuaWeiCheckUpdateListneer;
import game.qyg.sdk.huaweipay.listener.HuaWeiConnectListener;
import game.qyg.sdk.huaweipay.listener.HuaWeiLoginResultListener;
import game.qyg.sdk.huaweipay.listener.HuaWeiPayResultListener;

public class HuaWeiPayUtil {

    /** The code that connect and the update check report: no Huawei service. */
    public static final int NO_SERVICE = -1;
    private static final HuaWeiPayUtil instance = new HuaWeiPayUtil();

    public static HuaWeiPayUtil getInstance() {
        return instance;
    }

    public void onApplication(Application application, HuaWeiParams params) {
        Log.d("HuaWeiPayUtil", "onApplication");
    }

    public void connectAndCheckUpdate(Activity activity, HuaWeiConnectListener connectListener,
                                      HuaWeiCheckUpdateListneer checkUpdateListener) {
        connectListener.onConnect(NO_SERVICE);
        checkUpdateListener.result(NO_SERVICE);
    }

    public void login(Activity activity, int type, HuaWeiLoginResultListener loginListener,
                      HuaWeiPayResultListener payListener) {
        loginListener.onFailed();
    }
}
