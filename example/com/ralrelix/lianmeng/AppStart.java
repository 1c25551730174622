/*
 * Launches AppActivity under Robolectric and makes the static calls a game script would, printing
 * bookai and GetKai() along the way. main runs the test through JUnit and prints each failure's
 * trace.
 */
package com.ralrelix.lianmeng;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric as Android does (LApplication from the manifest, then
 * AppActivity through create, start and resume) and makes the calls that the Unity game's scripts
 * make, ending in QuiteGame(), which ends the process. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        // Exits with 1 whatever the result, since reaching this line means the run returned
        // instead of being ended by QuiteGame.
        System.exit(1);
    }

    @Test
    public void start() throws Exception {
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        Thread.sleep(3500);
        System.out.println("AppActivity.bookai = " + AppActivity.bookai);
        System.out.println("GetKai() = " + AppActivity.GetKai());
        AppActivity.OnShowAd(2);
        AppActivity.OnShowAd(3);
        AppActivity.TalkingSDK_AD_Record("JF被点击", "插屏广告");
        // The pause and resume pass through the activity's lifecycle handlers before the game
        // quits.
        app.pause();
        app.resume();
        AppActivity.QuiteGame();
    }
}
