/*
 * Robolectric tests that start AppActivity and check, through getters and captured logs, what it
 * hands to the payment platform, TalkingData analytics, the ad SDK and the Huawei float window.
 * Before each test the statics an earlier test may have changed are reset and the activity is
 * driven up to resume. After each test the payment instance is dropped. Tests steer the activity
 * by turning payment service tags on and then calling its static entry points.
 */
package com.ralrelix.lianmeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.huawei.android.hms.agent.HMSAgent;
import com.lemuellabs.payment.UnitedPay;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Copied when the class loads, before any test writes to IsOrNotshow; the clone keeps later
     * writes to the live array out of this copy.
     */
    private static final int[] FIRST_POINTS = AppActivity.IsOrNotshow.clone();
    private ActivityController<AppActivity> controller;

    /** Android starts the app in a fresh process: the statics begin as the code gives them. */
    @Before
    public void freshProcess() throws Exception {
        // Reflection nulls the private static adMgr field, so no AdMgr left by an earlier test
        // carries into this one.
        Field adMgr = AdMgr.class.getDeclaredField("adMgr");
        adMgr.setAccessible(true);
        adMgr.set(null, null);
        // Cloned again so this test's writes never reach FIRST_POINTS.
        AppActivity.IsOrNotshow = FIRST_POINTS.clone();
        AppActivity.bookai = false;
        // setup() runs create, start and resume and makes the activity visible, so each test
        // begins with a resumed activity.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void quit() {
        // Clears the static payment instance, so the next test sees only the one its own activity
        // creates.
        UnitedPay.destroy();
    }

    private static List<String> qygadLog() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("qygad")) messages.add(item.msg);
        return messages;
    }

    @Test
    public void startSetsUpPaymentAnalyticsAdsAndReadsTheTagAfterThreeSeconds() throws Exception {
        AppActivity activity = controller.get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof LApplication);
        assertSame(RuntimeEnvironment.getApplication(), LApplication.application);

        UnitedPay pay = UnitedPay.getInstance();
        assertEquals(ConstantGame.BIAOQIAN[ConstantGame.GAMEID], pay.getTag());
        assertSame(activity, pay.getUnitedListener());

        assertEquals(ConstantGame.CHANNE_ID[ConstantGame.GAMEID], TalkingDataGA.getChannelId());
        TDGAAccount account = TDGAAccount.getCurrent();
        assertEquals(TalkingDataGA.getDeviceId(activity), account.getAccountId());
        assertEquals(TDGAAccount.AccountType.ANONYMOUS, account.getAccountType());
        assertEquals(ConstantGame.TDversion, account.getGameServer());

        assertTrue(qygadLog().contains("jfinitChaPingSuccess"));
        assertTrue(qygadLog().contains("initShiPinSuccess"));

        // bookai stays false right after ggcl11 is turned on. The loop polls every 100 ms for up
        // to 5 s, so a delayed read of about three seconds still passes. If the read never
        // happens, the test fails at the assertion instead of hanging.
        pay.setServiceTagEnabled("ggcl11", true);
        assertFalse(AppActivity.bookai);
        long end = System.currentTimeMillis() + 5000;
        while (!AppActivity.bookai && System.currentTimeMillis() < end) Thread.sleep(100);
        assertTrue(AppActivity.bookai);
    }

    @Test
    public void anAdPointThatIsOnShowsTheInterstitialAndRecordsIt() {
        // Point 3 records no JF展示成功 event while point 7 records one, so the points start with
        // different flags.
        AppActivity.OnShowAd(3);
        assertNull(TalkingDataGA.getEvent("JF展示成功"));

        AppActivity.OnShowAd(7);
        Map<String, Object> event = TalkingDataGA.getEvent("JF展示成功");
        assertEquals("插屏广告", event.get("广告投放量"));
    }

    @Test
    public void serviceTagsTurnAdPointsOnAndOff() {
        // Worked outcome: with gg3k, gg2g, gg4k and gg4g on, running getNumFromKey for points 2,
        // 3, 4, 5 and 15 turns 2, 4 and 5 to 0, while 3 and 15 stay at 1.
        assertEquals(1, AppActivity.IsOrNotshow[2]);
        assertEquals(1, AppActivity.IsOrNotshow[15]);
        UnitedPay pay = UnitedPay.getInstance();
        pay.setServiceTagEnabled("gg3k", true);
        pay.setServiceTagEnabled("gg2g", true);
        pay.setServiceTagEnabled("gg4k", true);
        pay.setServiceTagEnabled("gg4g", true);
        for (int point : new int[]{2, 3, 4, 5, 15}) AppActivity.getNumFromKey(point);
        assertEquals(0, AppActivity.IsOrNotshow[2]);
        assertEquals(1, AppActivity.IsOrNotshow[3]);
        assertEquals(0, AppActivity.IsOrNotshow[4]);
        assertEquals(0, AppActivity.IsOrNotshow[5]);
        assertEquals(1, AppActivity.IsOrNotshow[15]);
    }

    @Test
    public void quitFinishesTheActivityAndExitsTheProcess() {
        // status stays -1 unless checkExit runs, so the last check proves System.exit(0) was
        // reached.
        final int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission allows every other action, including removing this manager
            // in the finally block.
            @Override
            public void checkPermission(Permission perm) {
            }

            // Throwing here stops System.exit before the JVM ends, so the test runner survives and
            // the exception reaches the catch below.
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            AppActivity.QuiteGame();
            fail("the process should exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
        // The activity is already finishing, so QuiteGame calls finish before System.exit; the
        // throw would skip anything after the exit.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void resumeAndPauseShowAndHideTheHuaweiFloatWindowAndDestroyReleasesPayment() {
        // The resume that setup ran has already shown the float window; pause hides it and resume
        // shows it again.
        assertTrue(HMSAgent.Game.isFloatWindowShown());
        controller.pause();
        assertFalse(HMSAgent.Game.isFloatWindowShown());
        controller.resume();
        assertTrue(HMSAgent.Game.isFloatWindowShown());
        controller.pause().stop().destroy();
        assertNull(UnitedPay.getInstance());
    }
}
