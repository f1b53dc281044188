/*
 * Drives Google Play in-app purchases end to end through PlaySDK. A PlayBillingService is bound as
 * the Play Store's billing service, and the game server records the order and report calls. setUp
 * resets both pay managers, builds an activity and SDK, and registers one listener that appends
 * "success" or "failure" to heard. Each test launches a purchase, replays the Play Store screen's
 * answer through onActivityResult, and pumps the main looper until the listener is heard. It then
 * checks what the server received, what PrefsUtil stored, the latest toast, and how many purchases
 * the store still owns. mockGameServer swaps in a MockWebServer when a test needs scripted report
 * replies.
 */
package com.beltaren.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beltaren.gp.listener.PayStatusListener;
import com.beltaren.gp.model.PayParam;
import com.beltaren.gp.utils.AesCipher;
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

/** Google Play purchases as a game makes them through PlaySDK (PayManager and GooglePayManager behind it). */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPayTest {

    /**
     * Records requests by path: last(path) gives the newest request's parameters by name, and
     * hits(path) counts them.
     */
    private GameServer server;
    /**
     * Set only by mockGameServer, so tearDown shuts it down only when a test created it.
     */
    private MockWebServer mock;
    /**
     * Offers the single sku gem60 at 0.99 USD, and acts as the Play Store's billing service only
     * in tests that call installPlayStore.
     */
    private PlayBillingService store;
    private Activity activity;
    private PlaySDK sdk;
    /**
     * Listener calls in arrival order; tests wait on its size, because reports finish on other
     * threads before the callback reaches the main looper.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Must run before sdkInitialize, because it clears PlaySDK and GameUtil and points
        // GAME_URL at the new server.
        server = TestSupport.startGameServer();
        // The two managers name their static field differently; a surviving manager would still
        // hold the previous test's billing helper.
        TestSupport.resetSingleton(PayManager.class, "instance");
        TestSupport.resetSingleton(GooglePayManager.class, "sInstance");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = PlaySDK.sdkInitialize(activity);
        store = new PlayBillingService(activity);
        store.addSku("gem60", "0.99", "USD");
        // Both the PayManager and the GooglePayManager paths report through this one listener.
        sdk.setOnGooglePayListener(new PayStatusListener() {
            public void onPaySuccess() {
                heard.add("success");
            }

            public void onPayFailure() {
                heard.add("failure");
            }
        });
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
        // A concurrent queue, because dispatch runs on MockWebServer's own thread while the test
        // thread adds replies.
        final Queue<String> replies = new ConcurrentLinkedQueue<>();
        mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Order requests always succeed with ey_order_id EY1, and other paths get "{}".
                // Each report to either callback endpoint takes the next queued reply, so a test
                // queues one reply per report it expects.
                String body = path.endsWith("google_order.php")
                        ? "{\"status\":\"1\",\"code\":\"100\",\"data\":{\"ey_order_id\":\"EY1\"}}"
                        : path.endsWith("google_callback.php") || path.endsWith("googlePayNotify.php") ? replies.poll() : "{}";
                return new MockResponse().setBody(body);
            }
        });
        mock.start();
        TestSupport.setMetaData("GAME_URL", mock.url("/").toString());
        // GameUtil is rebuilt after GAME_URL changes, so its requests reach the MockWebServer; the
        // four-request count in the 500/409 test depends on this.
        TestSupport.resetSingleton(GameUtil.class, "instance");
        GameUtil.getInstance(activity);
        return replies;
    }

    /**
     * Only sku and roleId vary, so a caller can trigger the refusals: "0" as sku, or an empty
     * role.
     */
    private void payManagerPay(boolean vnPay, String sku, String roleId) {
        PayParam p = new PayParam();
        p.serverId = "s1";
        p.roleid = roleId;
        p.sdkuid = "uid1";
        p.product = "60 gems";
        p.amount = "0.99";
        p.cpOrderId = "cp1";
        p.googleSku = sku;
        p.ctext = "";
        if (vnPay) {
            sdk.vnPay(activity, p); // no gamepay meta-data: PayManager too
        } else {
            sdk.googleplayV3(activity, p);
        }
    }

    /** initServiceInfo (before vnPay) or initpay sets billing up, so the first pay queries and launches the purchase. */
    private void payManagerLaunch(boolean vnPay) {
        if (vnPay) {
            sdk.initServiceInfo(activity, "s1", "role1", "uid1", null);
        } else {
            sdk.initpay(activity);
        }
        // Waits until the helper holds the bound billing service, so the pay that follows goes
        // straight to querying and launching.
        TestSupport.idleUntil(() -> PayManager.getInstance().helper.getService() != null);
        payManagerPay(vnPay, "gem60", "role1");
        // The purchase launch shows up as an intent-sender request on the activity.
        TestSupport.idleUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
    }

    /** The Play Store screen answers; PlaySDK.onActivityResult hands request 10001 on. */
    private void purchaseScreenAnswers() throws Exception {
        Intent data = new Intent();
        // finishPurchase fills data and returns the result code; both go to onActivityResult, so
        // paid or unpaid is decided by store.setPaid.
        sdk.onActivityResult(10001, store.finishPurchase(data), data);
    }

    private int owned() {
        // Lists the store's owned in-app items with no continuation token: 0 means the purchase
        // was consumed, 1 means it is kept for a later report.
        return store.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size();
    }

    @Test
    public void payManagerPaidPurchaseIsReportedConsumedAndHeardOnePaymentAtATime() throws Exception {
        TestSupport.installPlayStore(store);
        store.setPaid(true);
        payManagerLaunch(false);
        // The sku's currency from the store is saved under currency_code during the launch.
        assertEquals("USD", PrefsUtil.get(activity, "currency_code", ""));
        assertEquals("cp1", server.last("v2/payment/google_order.php").get("cp_order_id"));
        // the purchase is pending: another pay call is dropped at PlaySDK's gate
        Object pending = shadowOf(activity).getLastIntentSenderRequest();
        sdk.googlePay(activity, "s1", "role1", "uid1", "gem60", "");
        // Leaves time for a second launch that must not happen; assertSame then proves the pending
        // request is still the latest one.
        TestSupport.idleFor(200);
        assertSame(pending, shadowOf(activity).getLastIntentSenderRequest());

        purchaseScreenAnswers();
        TestSupport.idleUntil(() -> heard.size() == 1);
        assertEquals(Arrays.asList("success"), heard);
        assertEquals(0, owned());
        // order_info travels AES-encrypted; decrypting it shows the reported sku, text and order
        // id.
        String report = new AesCipher().decrypt(server.last("v2/payment/google_callback.php").get("order_info"));
        assertTrue(report, report.contains("Sku=gem60") && report.contains("Ctext=ctext") && report.contains("ey_order_id=EY"));
        // onFinish opened the gate again
        sdk.googlePay(activity, "s1", "role1", "uid1", "gem60", "");
        // Passes only once a new intent-sender request replaces the pending one.
        TestSupport.idleUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != pending);
    }

    @Test
    public void payManagerUnpaidPurchaseIsCancelledAndOtherRequestCodesAreNotHandled() throws Exception {
        TestSupport.installPlayStore(store);
        // setPaid is not called, so finishPurchase returns an unpaid result.
        payManagerLaunch(true);
        Intent data = new Intent();
        int resultCode = store.finishPurchase(data);
        // An unhandled request code must not reach the listener, even after idling.
        sdk.onActivityResult(10002, resultCode, data);
        TestSupport.idleFor(100);
        assertTrue(heard.isEmpty());

        sdk.onActivityResult(10001, resultCode, data);
        // Asserted without idling: the failure is heard inside onActivityResult itself.
        assertEquals(Arrays.asList("failure"), heard);
        assertEquals(0, server.hits("v2/payment/google_callback.php"));
        assertEquals(0, owned());
    }

    @Test
    public void payManagerServerCodeKeepsThePurchaseUntilReportedAgainAnd409Consumes() throws Exception {
        Queue<String> replies = mockGameServer();
        // The first report gets code 500 and the second gets 409, in queue order.
        replies.add("{\"status\":\"0\",\"code\":\"500\",\"message\":\"busy\"}");
        replies.add("{\"status\":\"0\",\"code\":\"409\",\"message\":\"done\"}");
        TestSupport.installPlayStore(store);
        store.setPaid(true);
        payManagerLaunch(false);
        purchaseScreenAnswers();
        TestSupport.idleUntil(() -> heard.size() == 1);
        // A refused report toasts "code:message", calls onPayFailure and leaves the purchase
        // owned.
        assertEquals("500:busy", ShadowToast.getTextOfLatestToast());
        assertEquals(1, owned());

        // the next pay reports the owned purchase first, without a new order
        payManagerPay(false, "gem60", "role1");
        TestSupport.idleUntil(() -> heard.size() == 3);
        // After the 500 the purchase stays owned; the next pay reports it again and the 409 reply
        // consumes it, giving failure, failure, success.
        assertEquals(Arrays.asList("failure", "failure", "success"), heard);
        assertEquals(0, owned());
        assertEquals(4, mock.getRequestCount()); // googlekey, one order, two reports
    }

    @Test
    public void refusalsShowTheirMessageAndWithoutThePlayStoreNothingIsBoughtNorLeftPending() throws Exception {
        // No Play Store is installed yet, so billing cannot be set up.
        sdk.initpay(activity);
        payManagerPay(false, "0", "role1");
        // Both refusals are shown synchronously as toasts and never reach the listener.
        assertEquals("sku不能为0或则NULL", ShadowToast.getTextOfLatestToast());
        payManagerPay(false, "gem60", "");
        assertEquals("payParam is null", ShadowToast.getTextOfLatestToast());

        payManagerPay(false, "gem60", "role1");
        sdk.googlePay(activity, "s1", "role1", "uid1", "gem60", "");
        TestSupport.idleFor(200);
        // Without the Play Store, neither manager keeps a helper, and no listener call is made.
        assertNull(PayManager.getInstance().helper);
        assertNull(GooglePayManager.getInstance().helper);
        assertTrue(heard.isEmpty());
        // nothing is pending: once the Play Store is there, the next call sets billing up
        TestSupport.installPlayStore(store);
        payManagerPay(false, "gem60", "role1");
        // The helper now exists, showing that the earlier calls left nothing that blocks a new
        // setup.
        assertNotNull(PayManager.getInstance().helper);
    }

    /** PlaySDK.googlePay after initpay: the extra text is empty, as a game may send it. */
    private void googlePayLaunch() {
        sdk.initpay(activity);
        // Waits on GooglePayManager's helper, since googlePay goes through that manager rather
        // than PayManager.
        TestSupport.idleUntil(() -> GooglePayManager.getInstance().helper.getService() != null);
        sdk.googlePay(activity, "s1", "role1", "uid1", "gem60", "");
        TestSupport.idleUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
    }

    @Test
    public void googlePayManagerPaidPurchaseIsVerifiedConsumedAndHeard() throws Exception {
        TestSupport.installPlayStore(store);
        store.setPaid(true);
        googlePayLaunch();
        purchaseScreenAnswers();
        TestSupport.idleUntil(() -> heard.size() == 1);
        assertEquals(Arrays.asList("success"), heard);
        assertEquals(0, owned());
        // good_id is sent AES-encrypted, while Ctext is sent as plain text and stays empty.
        assertEquals("gem60", new AesCipher().decrypt(server.last("googlePayNotify.php").get("good_id")));
        assertEquals("", server.last("googlePayNotify.php").get("Ctext"));
    }

    @Test
    public void googlePayManagerServerCodeToastsFailsAndKeepsThePurchase() throws Exception {
        // This reply uses capitalised Status and Code keys; the toast shows only the code, and the
        // purchase is not consumed.
        mockGameServer().add("{\"Status\":\"0\",\"Code\":\"403\"}");
        TestSupport.installPlayStore(store);
        store.setPaid(true);
        googlePayLaunch();
        purchaseScreenAnswers();
        TestSupport.idleUntil(() -> heard.size() == 1);
        assertEquals(Arrays.asList("failure"), heard);
        assertEquals("403", ShadowToast.getTextOfLatestToast());
        assertEquals(1, owned());
    }
}
