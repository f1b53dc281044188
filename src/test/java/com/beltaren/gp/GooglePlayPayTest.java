package com.beltaren.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beltaren.gp.listener.PayStatusListener;
import com.beltaren.gp.utils.AesCipher;
import com.beltaren.gp.utils.AnalyticsTracker;
import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.PrefsUtil;
import com.standin.billing.PlayBillingService;
import com.standin.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Google Play purchases through PayManager and GooglePayManager, as PlaySDK calls them. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPayTest {

    private GameServer server;
    private MockWebServer mock;
    private PlayBillingService store;
    private Activity activity;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startGameServer();
        TestSupport.resetSingleton(PayManager.class, "instance");
        TestSupport.resetSingleton(GooglePayManager.class, "sInstance");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameUtil.getInstance(activity);
        AnalyticsTracker.getInstance(activity); // as PlaySDK.sdkInitialize does
        store = new PlayBillingService(activity);
        store.addSku("gem60", "0.99", "USD");
        PayStatusListener listener = new PayStatusListener() {
            public void onPaySuccess() {
                heard.add("success");
            }

            public void onPayFailure() {
                heard.add("failure");
            }
        };
        PayManager.getInstance().setListener(listener);
        GooglePayManager.getInstance().setListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        if (mock != null) {
            mock.shutdown();
        }
    }

    /** Game server replies from a queue for the report endpoints (canned codes). */
    private Queue<String> mockGameServer() throws Exception {
        final Queue<String> replies = new ConcurrentLinkedQueue<>();
        mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                String body = path.endsWith("google_order.php")
                        ? "{\"status\":\"1\",\"code\":\"100\",\"data\":{\"ey_order_id\":\"EY1\"}}"
                        : path.endsWith("google_callback.php") || path.endsWith("googlePayNotify.php") ? replies.poll() : "{}";
                return new MockResponse().setBody(body);
            }
        });
        mock.start();
        TestSupport.setMetaData("GAME_URL", mock.url("/").toString());
        TestSupport.resetSingleton(GameUtil.class, "instance");
        GameUtil.getInstance(activity);
        return replies;
    }

    private void payManagerPay(String sku, String roleId) {
        PayManager.getInstance().pay(activity, "s1", roleId, "uid1", "60 gems", "0.99", "cp1", sku, "", () -> heard.add("finish"));
    }

    /** The first call sets billing up and finishes; the next queries and launches the purchase. */
    private void payManagerLaunch() {
        payManagerPay("gem60", "role1");
        TestSupport.idleUntil(() -> PayManager.getInstance().helper.getService() != null);
        payManagerPay("gem60", "role1");
        TestSupport.idleUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
    }

    /** The Play Store screen answers; PlaySDK.onActivityResult hands request 10001 on. */
    private void purchaseScreenAnswers(boolean googlePayManager) throws Exception {
        Intent data = new Intent();
        int resultCode = store.finishPurchase(data);
        if (googlePayManager) {
            GooglePayManager.getInstance().helper.handleActivityResult(10001, resultCode, data);
        } else {
            PayManager.getInstance().handleActivityResult(10001, resultCode, data);
        }
    }

    private int owned() {
        return store.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size();
    }

    @Test
    public void payManagerPaidPurchaseIsReportedConsumedAndHeard() throws Exception {
        TestSupport.installPlayStore(store);
        store.setPaid(true);
        payManagerLaunch();
        assertEquals(Arrays.asList("finish"), heard);
        assertEquals("USD", PrefsUtil.get(activity, "currency_code", ""));
        assertEquals("cp1", server.last("v2/payment/google_order.php").get("cp_order_id"));

        purchaseScreenAnswers(false);
        TestSupport.idleUntil(() -> heard.size() == 3);
        assertEquals(Arrays.asList("finish", "success", "finish"), heard);
        assertEquals(0, owned());
        String report = new AesCipher().decrypt(server.last("v2/payment/google_callback.php").get("order_info"));
        assertTrue(report, report.contains("Sku=gem60") && report.contains("Ctext=ctext") && report.contains("ey_order_id=EY"));
    }

    @Test
    public void payManagerUnpaidPurchaseIsCancelledAndOtherRequestCodesAreNotHandled() throws Exception {
        TestSupport.installPlayStore(store);
        payManagerLaunch();
        Intent data = new Intent();
        int resultCode = store.finishPurchase(data);
        PayManager.getInstance().handleActivityResult(10002, resultCode, data);
        TestSupport.idleFor(100);
        assertEquals(Arrays.asList("finish"), heard);

        PayManager.getInstance().handleActivityResult(10001, resultCode, data);
        assertEquals(Arrays.asList("finish", "failure", "finish"), heard);
        assertEquals(0, server.hits("v2/payment/google_callback.php"));
        assertEquals(0, owned());
    }

    @Test
    public void payManagerServerCodeKeepsThePurchaseUntilReportedAgainAnd409Consumes() throws Exception {
        Queue<String> replies = mockGameServer();
        replies.add("{\"status\":\"0\",\"code\":\"500\",\"message\":\"busy\"}");
        replies.add("{\"status\":\"0\",\"code\":\"409\",\"message\":\"done\"}");
        TestSupport.installPlayStore(store);
        store.setPaid(true);
        payManagerLaunch();
        purchaseScreenAnswers(false);
        TestSupport.idleUntil(() -> heard.size() == 3);
        assertEquals("500:busy", ShadowToast.getTextOfLatestToast());
        assertEquals(1, owned());

        // the next pay reports the owned purchase first, without a new order
        payManagerPay("gem60", "role1");
        TestSupport.idleUntil(() -> heard.size() == 7);
        assertEquals(Arrays.asList("finish", "failure", "finish", "failure", "finish", "success", "finish"), heard);
        assertEquals(0, owned());
        assertEquals(4, mock.getRequestCount()); // googlekey, one order, two reports
    }

    @Test
    public void payManagerRefusesBadParametersAndBuysNothingWithoutThePlayStore() throws Exception {
        payManagerPay("0", "role1");
        assertEquals("sku不能为0或则NULL", ShadowToast.getTextOfLatestToast());
        payManagerPay("gem60", "");
        assertEquals("请检查参数类型是否正确", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("finish", "finish"), heard);

        assertFalse(PayManager.getInstance().hasGooglePlay(activity));
        payManagerPay("gem60", "role1");
        TestSupport.idleFor(200);
        assertNull(PayManager.getInstance().helper);
        assertEquals(2, heard.size());
    }

    /** PlaySDK.googlePay: the extra text is empty, as a game may send it. */
    private void googlePayLaunch() {
        GooglePayManager.getInstance().pay(activity, "s1", "role1", "uid1", "gem60", "", () -> heard.add("finish"));
        TestSupport.idleUntil(() -> GooglePayManager.getInstance().helper.getService() != null);
        GooglePayManager.getInstance().pay(activity, "s1", "role1", "uid1", "gem60", "", () -> heard.add("finish"));
        TestSupport.idleUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
    }

    @Test
    public void googlePayManagerPaidPurchaseIsVerifiedConsumedAndHeard() throws Exception {
        TestSupport.installPlayStore(store);
        store.setPaid(true);
        googlePayLaunch();
        purchaseScreenAnswers(true);
        TestSupport.idleUntil(() -> heard.size() == 3);
        assertEquals(Arrays.asList("finish", "success", "finish"), heard);
        assertEquals(0, owned());
        assertEquals("gem60", new AesCipher().decrypt(server.last("googlePayNotify.php").get("good_id")));
        assertEquals("", server.last("googlePayNotify.php").get("Ctext"));
    }

    @Test
    public void googlePayManagerServerCodeToastsFailsAndKeepsThePurchase() throws Exception {
        mockGameServer().add("{\"Status\":\"0\",\"Code\":\"403\"}");
        TestSupport.installPlayStore(store);
        store.setPaid(true);
        googlePayLaunch();
        purchaseScreenAnswers(true);
        TestSupport.idleUntil(() -> heard.size() == 3);
        assertEquals(Arrays.asList("finish", "failure", "finish"), heard);
        assertEquals("403", ShadowToast.getTextOfLatestToast());
        assertEquals(1, owned());
    }
}
