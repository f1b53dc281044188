/*
 * Tests the floating ball that PlaySDK puts over the game once the server's isShowFloat setting is
 * "1" and initServiceInfo has been called. setUp enables the setting, adds an accelerometer, and
 * waits for the setting to reach PrefsUtil before calling initServiceInfo. ball finds the
 * FloatView among the window manager's views. tapBall clicks it, advances looper time and returns
 * the content of the menu popup. The tests check the menu's entries and the side it opens from,
 * hiding through settings and return through a sensor event, and the PlaySDK calls that hide or
 * show the ball.
 */
package com.beltaren.gp.floats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.beltaren.gp.PlaySDK;
import com.beltaren.gp.TestSupport;
import com.beltaren.gp.utils.MResource;
import com.beltaren.gp.utils.PrefsUtil;
import com.standin.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    private GameServer server;
    private Activity activity;
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startGameServer();
        TestSupport.resetSingleton(FloatManager.class, "instance");
        server.settings.put("isShowFloat", "1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer, hiding through settings would have no sensor to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        PlaySDK.sdkInitialize(activity);
        // The setting comes from the server asynchronously, so initServiceInfo is called only once
        // it is stored.
        TestSupport.idleUntil(() -> "1".equals(PrefsUtil.get(activity, "isShowFloat", "0")));
        PlaySDK.getInstance().initServiceInfo(activity, "s1", "r1", "u1", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View ball() {
        // Returns null when no FloatView is attached, which is how tests check that the ball is
        // hidden.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (v instanceof FloatView) {
                return v;
            }
        }
        return null;
    }

    private View tapBall() {
        ball().performClick();
        // Advances the looper clock by 600 ms so the delayed popup work runs before the latest
        // popup is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private View button(View menu, String name) {
        return menu.findViewById(MResource.getIdByName(activity, "id", name));
    }

    @Test
    public void ballMenuOpensPagesHidesAndComesBackOnTurning() {
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // With thirdPay at "0" the recharge entry is hidden.
        PrefsUtil.put(activity, "thirdPay", "0");

        View menu = tapBall();
        assertEquals(View.GONE, button(menu, "ll_float_recharge").getVisibility());
        // the ball starts on the left, so the menu opens from the left with the ball first
        assertEquals(button(menu, "ll_float_main_btn"), ((ViewGroup) menu).getChildAt(0));
        button(menu, "ll_float_account").performClick();
        // The account entry opens a dialog that holds floatmenu_webView.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(activity, "id", "floatmenu_webView")));
        ShadowDialog.getLatestDialog().dismiss();
        button(menu, "ll_float_main_btn").performClick();

        // settings: confirm, the ball hides and the sensor is heard; turning the device shows it again
        button(tapBall(), "ll_float_setting").performClick();
        ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(activity, "id", "positiveButton")).performClick();
        assertEquals(null, ball());
        assertEquals(1, shadowSensors.getListeners().size());
        // A -9.8 reading on the x axis is the turn that brings the hidden ball back.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {-9.8f, 0, 0}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ball());
        assertEquals(0, shadowSensors.getListeners().size());   // back again, the ball stops listening

        // dragged to the right, the ball opens the right-hand menu; customer service hides it
        long t = SystemClock.uptimeMillis();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Down near the left edge, then a move and up at width - 10, drags the ball to the right
        // edge; the same timestamps are enough for the shadow.
        ball().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, width - 10, 10, 0));
        ball().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, width - 10, 10, 0));
        menu = tapBall();
        // On the right, the ball is the menu's last child instead of its first.
        assertEquals(button(menu, "ll_float_main_btn"), ((ViewGroup) menu).getChildAt(((ViewGroup) menu).getChildCount() - 1));
        button(menu, "ll_float_contect").performClick();
        assertEquals(null, ball());
    }

    @Test
    public void rechargeOpensTheRolesPayListAndTheGameHidesTheBall() {
        // No thirdPay is stored in this test, so the recharge entry is visible.
        View recharge = button(tapBall(), "ll_float_recharge");
        assertTrue(recharge.isShown());
        recharge.performClick();
        WebView page = ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(activity, "id", "webview_pay"));
        // The pay list URL carries the server, role and uid given to initServiceInfo in setUp.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("serverid=s1&roleid=r1&uid=u1&"));

        // Auto-login status true hides the ball; a later initServiceInfo shows it again, and
        // onDestroy removes it.
        PlaySDK.getInstance().setAutoLoginStauts(activity, true);
        assertEquals(null, ball());
        PlaySDK.getInstance().initServiceInfo(activity, "s1", "r1", "u1", null);
        assertNotNull(ball());
        PlaySDK.getInstance().onDestroy();
        assertEquals(null, ball());
    }
}
