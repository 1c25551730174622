/*
 * Lazily built singleton that starts the JfSdkUtil interstitial and rewarded-video ads when it is
 * constructed. It logs each init success or failure under the tag qygad.
 */
package com.ralrelix.lianmeng;

import android.app.Activity;
import android.util.Log;

import game.qyg.sdk.JfSdkUtil;
import game.qyg.sdk.listener.InitListener;

public class AdMgr
{
    private static AdMgr adMgr = null;

    private AdMgr(Activity act)
    {
        activity = act;

        //插屏 激励视频
        JfSdkUtil.getInstance().initChaPing(activity, new InitListener() {
                @Override
                public void initChaPingSuccess()
                {
                    Log.d("qygad", "jfinitChaPingSuccess");
                }

                @Override
                public void initChaPintFailed(String errMsg)
                {
                    Log.d("qygad", "initChaPintFailed");
                }

                @Override
                public void initShiPinSuccess()
                {
                    Log.d("qygad", "initShiPinSuccess");
                }

                @Override
                public void initShiPinFailed(String errMsg)
                {
                    Log.d("qygad", "initShiPinFailed");
                }
            });
    }

    /**
     * The first call creates the object from AppActivity.activity, so it must come after
     * AppActivity.onCreate has set that field.
     */
    public static AdMgr instance()
    {
        if (adMgr == null)
            adMgr = new AdMgr(AppActivity.activity);
        return adMgr;
    }

    Activity activity;



}
