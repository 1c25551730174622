/*
 * Unity host activity that, in onCreate, sets up UnitedPay, TalkingData analytics, the ad SDK
 * through AdMgr, and the Huawei connect, update-check and login flows. Its static fields keep the
 * current activity for the static methods below. OnShowAd shows an interstitial only when remote
 * service tags switch that ad point on. Three seconds after creation, a background thread stores
 * the ggcl11 tag in bookai. onResume and onPause show and hide the Huawei float window, and
 * onDestroy releases UnitedPay.
 */
package com.ralrelix.lianmeng;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.lemuellabs.payment.ResultCallback;
import com.lemuellabs.payment.UnitedListener;
import com.lemuellabs.payment.UnitedPay;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import game.qyg.sdk.JfSdkUtil;
import game.qyg.sdk.huaweipay.HuaWeiPayUtil;
import game.qyg.sdk.huaweipay.listener.HuaWeiCheckUpdateListneer;
import game.qyg.sdk.huaweipay.listener.HuaWeiConnectListener;
import game.qyg.sdk.huaweipay.listener.HuaWeiLoginResultListener;
import game.qyg.sdk.huaweipay.listener.HuaWeiPayResultListener;
import game.qyg.sdk.listener.ChaPingListener;

import java.util.HashMap;
import java.util.Map;

import yhxjlm.sl.UnityPlayerActivity;

public class AppActivity extends UnityPlayerActivity implements UnitedListener
{
    public static AppActivity activity;
    public static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before the SDK calls below because AdMgr.instance and the Huawei calls read
        // AppActivity.activity.
        activity = this;
        mContext = this;
        maActivity = this;

        //支付SDK初始化
        //设置支付平台的标签
        UnitedPay.create(this, ConstantGame.BIAOQIAN[ConstantGame.GAMEID]);
        Log.d("qygad", "**********联合支付的标签：" + ConstantGame.BIAOQIAN[ConstantGame.GAMEID]);
        //设置支付平台回调
        UnitedPay.getInstance().setUnitedListener(this);

        TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID",
			ConstantGame.CHANNE_ID[ConstantGame.GAMEID]);  
        // The device id serves as an anonymous analytics account.
        TDGAAccount account = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(this));
        account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);  
        account.setGameServer(ConstantGame.TDversion);

        //广告初始化
        AdMgr.instance();

        HuaWeiPayUtil.getInstance().connectAndCheckUpdate(AppActivity.activity, new HuaWeiConnectListener(){
                @Override
                public void onConnect(int rst)
                {
                    Log.d("qygad", "onConnect = " + rst);
                }
            },
            new HuaWeiCheckUpdateListneer(){
                @Override
                public void result(int rst)
                {
                    Log.d("qygad", "result = " + rst);
                }
            });

        HuaWeiPayUtil.getInstance().login(AppActivity.activity, 1, new HuaWeiLoginResultListener(){
                @Override
                public void onSuccess()
                {
                }

                @Override
                public void onFailed()
                {
                }

                @Override
                public void onChange()
                {
                }
            },
            new HuaWeiPayResultListener(){
                @Override
                public void failed(int code)
                {

                }

                @Override
                public void success(int player_level)
                {

                }
            });

        // Waits 3 seconds before reading the tag; an interrupt only cuts the wait short, and the
        // tag is still read.
        new Thread(new Runnable(){
            public void run()
            {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bookai = GetKai();
            }
        }).start();
    }
    /**
     * Stays false until the background thread stores the ggcl11 result.
     */
    public static boolean bookai;

    public static boolean GetKai()
    {
        boolean kaiguanstate = UnitedPay.getInstance().serviceTagEnabled("ggcl11");
        Log.d("qygad", "*********获取ggcl11关键字的结果是：" + kaiguanstate);
        return kaiguanstate;
    }
    /**
     * Per-ad-point show flags, with 29 entries for points 0 to 28; points 2, 7 and 15 start at 1.
     */
    public static int[] IsOrNotshow = new int[]{
        0, 0, 1, 0, 0, 0,
        0, 1, 0, 0, 0, 0,
        0, 0, 0, 1, 0, 0,
        0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0 };

    /**
     * Tag "gg<num>k" sets the flag to 1 and "gg<num>g" then sets it to 0, so "g" wins when both
     * are on; with neither, the flag keeps its old value. For point 2 with no tags, it stays 1.
     */
    public static void getNumFromKey(int num)
    {
        boolean k = UnitedPay.getInstance().serviceTagEnabled("gg" + num + "k");
        boolean g = UnitedPay.getInstance().serviceTagEnabled("gg" + num + "g");

        Log.d("qygad", "**********调取插屏广告：关键字是：gg" + num + "k" + "获取值是：" + k);
        Log.d("qygad", "**********调取插屏广告：关键字是：gg" + num + "g" + "获取值是：" + g);
        if (k)
            IsOrNotshow[num] = 1;
        if (g)
            IsOrNotshow[num] = 0;
    }

    /**
     * adt must be 0 to 28 because it indexes IsOrNotshow directly; the flag is refreshed from the
     * tags before each check.
     */
    public static void OnShowAd(int adt)
    {
        Log.d("qygad", "这里是广告点" + adt);
        getNumFromKey(adt);
        if (IsOrNotshow[adt] == 1)
        {
            JfSdkUtil.getInstance().showChaPing(activity, 0, new ChaPingListener(){
                    @Override
                    public void onAdClick(String msg)
                    {
                        TalkingSDK_AD_Record("JF被点击", "插屏广告");
                    }

                    @Override
                    public void onAdFailed(String msg)
                    {
                        Log.d("qygad", "");
                    }

                    @Override
                    public void onAdPresent(String msg)
                    {
                        TalkingSDK_AD_Record("JF展示成功", "插屏广告");
                    }

                    @Override
                    public void onAdClosed(String msg)
                    {
                    }

                    @Override
                    public void onAdNoAd(String msg)
                    {

                    }

                    @Override
                    public void onShowQuDao(String msg)
                    {

                    }

                });
        }
    }

    /**
     * Logs one event named itemstring, with count stored under a single fixed key.
     */
    public static void TalkingSDK_AD_Record(String itemstring, String count)
    {
        Map<String, Object> kv = new HashMap<String, Object>();
        kv.put("广告投放量", count);
        TalkingDataGA.onEvent(itemstring, kv);
    }

    public static Activity maActivity;
    /**
     * Finishes the stored activity, then ends the whole process.
     */
    public static void QuiteGame()
    {
        Log.d("qygad", "这位小姐姐，你点击了退出！");

        maActivity.finish();     
        System.exit(0);          
    }

    @Override
    public void cancel(int p1)
    {
    }

    @Override
    public void complete(int p1, boolean p2)
    {
    }

    @Override
    public void pay(int p1, int p2, int p3, ResultCallback p4)
    {
    }


    /**
     * The Huawei float window follows the activity's visibility.
     */
    @Override
    protected void onResume()
    {
        Log.d("qygad", "zjzonresume");
        HMSAgent.Game.showFloatWindow(activity);
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        Log.d("qygad", "zjzonresume");
        HMSAgent.Game.hideFloatWindow(activity);
        super.onPause();

    }

    @Override
    protected void onDestroy()
    {
        Log.d("qygad", "onDestroy===");
        // UnitedPay is released after the activity's own teardown.
        super.onDestroy();
        UnitedPay.destroy();
    }

}
