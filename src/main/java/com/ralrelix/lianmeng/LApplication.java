/*
 * Application subclass that, when the process starts, publishes itself in a static field and then
 * initialises the payment SDKs in order: the loader, the utility SDK with a false flag, and
 * finally a payment helper given an app ID, pay ID and keys.
 */
package com.ralrelix.lianmeng;

import android.app.Application;

import com.chaoya.helper.UnitedPayLoader;

import game.qyg.sdk.JfSdkUtil;
import game.qyg.sdk.huaweipay.HuaWeiParams;
import game.qyg.sdk.huaweipay.HuaWeiPayUtil;

public class LApplication extends Application {

    /**
     * Null until onCreate runs, then holds this Application for static access.
     */
    public static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        UnitedPayLoader.loadSdk(this);
        JfSdkUtil.getInstance().onApplication(this, false);
        HuaWeiParams params = new HuaWeiParams();
        params.setAppId("YOUR_APP_ID");  // 游戏开发商的APPLICATION ID
        // 游戏开发商的商户私钥
        params.setGamePrivateKey("YOUR_GAME_PRIVATE_KEY");
        // 游戏支付公钥
        params.setGamePublicKey("YOUR_GAME_PUBLIC_KEY");
        // 支付ID
        params.setPayId("YOUR_PAY_ID");
        // 支付RSA算法私钥
        params.setPayRsaPrivate("YOUR_PAY_RSA_PRIVATE_KEY");
        // Receives the parameter object only after every setter above has run.
        HuaWeiPayUtil.getInstance().onApplication(this, params);

    }
}
