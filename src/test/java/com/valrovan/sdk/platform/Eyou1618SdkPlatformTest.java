/*
 * Runs the Eyou1618 platform end to end. PlatformCreater builds it and it is initialised on a
 * Robolectric activity, then login goes through the SDK's own dialog to the local game and fusion
 * servers. Role data, Google Play billing, invokeMethod and the lifecycle calls are checked
 * through server records, dialogs and private fields read by reflection. Every callback the
 * platform fires is written into heard as a short string, so the tests assert on the order of
 * events.
 */
package com.valrovan.sdk.platform;

import static com.beltaren.gp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.beltaren.gp.GamePermission;
import com.beltaren.gp.GooglePayManager;
import com.beltaren.gp.PayManager;
import com.beltaren.gp.PlaySDK;
import com.beltaren.gp.TestSupport;
import com.beltaren.gp.floats.FloatManager;
import com.beltaren.gp.listener.PayStatusListener;
import com.beltaren.gp.utils.AesCipher;
import com.beltaren.gp.utils.AnalyticsTracker;
import com.beltaren.gp.utils.MResource;
import com.standin.billing.PlayBillingService;
import com.standin.server.GameServer;
import com.valrovan.sdk.FusionTestSupport;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Eyou1618SdkPlatform as PlatformCreater makes it, over PlaySDK and the game and fusion server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class Eyou1618SdkPlatformTest {

    private GameServer fusion, game;
    private Activity activity;
    private ThridPartyPlatform platform;
    /**
     * Callbacks in the order they fired; the init callback from setUp is expected as the first
     * entry and a login result as the second.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        fusion = FusionTestSupport.startFusionServer();
        game = TestSupport.startGameServer();
        // Drops the game SDK's cached managers, so each test starts with fresh pay, billing,
        // permission, float and analytics state.
        TestSupport.resetSingleton(PayManager.class, "instance");
        TestSupport.resetSingleton(GooglePayManager.class, "sInstance");
        TestSupport.resetSingleton(GamePermission.class, "instance");
        TestSupport.resetSingleton(FloatManager.class, "instance");
        TestSupport.resetSingleton(AnalyticsTracker.class, "instance");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the platform is created so every login result lands in heard; the token is
        // not kept, only whether it is non-empty.
        CallbackHandler.setLoginListener(new CallbackHandler.OnLoginListener() {
            public void onLoginSuccess(String uid, String token) {
                heard.add("login " + uid + " " + !token.isEmpty());
            }

            public void onLoginFailure(int code, String msg) {
                heard.add("failure " + code);
            }

            public void onLogoutSuccess() {
                heard.add("logout");
            }
        });
        platform = PlatformCreater.createPlatform();
        platform.init(activity, null, () -> heard.add("init"));
    }

    @After
    public void tearDown() {
        fusion.stop();
        game.stop();
    }

    /**
     * Opens the login dialog, fills the username and password fields found by resource name, moves
     * the clock on one second and clicks the login button.
     */
    private void loginWith(String name, String password) {
        platform.login(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (String[] field : new String[][] {{"edt_username", name}, {"edt_psw", password}}) {
            ((TextView) dialog.findViewById(MResource.getIdByName(activity, "id", field[0]))).setText(field[1]);
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog.findViewById(MResource.getIdByName(activity, "id", "btn_login")).performClick();
    }

    /** Registers an account with the game server, then logs it in through the dialog; the SDK uid. */
    private String logIn(String name) throws Exception {
        // Creates the account directly through reg.php, with client id 1618 and the password
        // encrypted by AesCipher; the JSON reply carries the new Uid.
        FormBody form = new FormBody.Builder().add("Client_id", "1618").add("Username", name)
                .add("Password", new AesCipher().encrypt("secret")).build();
        Request request = new Request.Builder().url(game.url() + "reg.php").post(form).build();
        String uid = new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getString("Uid");
        loginWith(name, "secret");
        // Two entries means the login result has arrived after "init".
        idleUntil(() -> heard.size() == 2);
        return uid;
    }

    /**
     * A role of type "3"; the tests rely on setting it to send activeinfo.php and to set billing
     * up.
     */
    private void enterGame(String serverId) {
        GameRoleBean role = new GameRoleBean();
        role.setRoleid("role1");
        role.setServer_id(serverId);
        role.setType("3");
        platform.setRoleData(activity, role);
    }

    @Test
    public void initThenLoginThroughTheDialogAndTheFusionServerReachesTheGame() throws Exception {
        assertEquals(Arrays.asList("init"), heard);
        String uid = logIn("player1");
        // The SDK uid is the fusion app id "1001" from startFusionServer, an underscore and the
        // game uid; a game uid of 57 gives "1001_57".
        assertEquals("login 1001_" + uid + " true", heard.get(1));
        assertEquals(uid, new JSONObject(fusion.last("sdk/user/login").get("data")).getString("uid"));

        // With the game server down, the same login is expected to fail with -202.
        game.stop();
        loginWith("player1", "secret");
        idleUntil(() -> heard.size() == 3);
        assertEquals("failure -202", heard.get(2));
    }

    /**
     * Looks only in the owner's own class, not its superclasses; any failure becomes an
     * AssertionError so that the test fails.
     */
    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void roleDataSendsTheServerIdWithoutUnderscoresAndKeepsTheFlags() throws Exception {
        // With both flags at 0, the test expects isMorePay and isShowEval to be false while
        // isShowFb and isFbEffect become true.
        game.settings.put("paymentflag", "0");
        game.settings.put("rateflag", "0");
        String uid = logIn("player2");
        // "s_1_2" is expected to reach activeinfo.php as "s12", with every underscore removed.
        enterGame("s_1_2");
        // isShowFb turning true is taken as the sign that the activeinfo reply has been handled.
        idleUntil(() -> (Boolean) field(platform, "isShowFb"));
        assertEquals("s12", game.last("activeinfo.php").get("serverid"));
        assertEquals(uid, game.last("activeinfo.php").get("uid"));
        assertEquals(Arrays.asList(true, true, false, false), Arrays.asList(field(platform, "isShowFb"),
                field(platform, "isFbEffect"), field(platform, "isMorePay"), field(platform, "isShowEval")));
    }

    @Test
    public void payOrdersFromTheFusionServerThenBuysThroughGooglePlay() throws Exception {
        // A billing service with the single sku gem60 at 0.99 USD that reports purchases as paid,
        // installed before PlaySDK is used.
        PlayBillingService store = new PlayBillingService(activity);
        store.addSku("gem60", "0.99", "USD");
        store.setPaid(true);
        TestSupport.installPlayStore(store);
        PlaySDK.getInstance().setOnGooglePayListener(new PayStatusListener() {
            public void onPaySuccess() {
                heard.add("paid");
            }

            public void onPayFailure() {
                heard.add("unpaid");
            }
        });
        String uid = logIn("player3");
        enterGame("s_1");
        Map<String, String> order = new HashMap<>();
        order.put("amount", "0.99");
        order.put("product_id", "gem60");
        order.put("product_name", "60 gems");
        // entering the game (initServiceInfo) set billing up, so the first pay buys
        idleUntil(() -> (Boolean) field(PayManager.getInstance(), "setupDone"));
        // The callback only hears order failures; success is reported through the pay listener
        // instead.
        platform.pay(activity, order, (code, msg) -> heard.add("order failed " + code));
        idleUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        Map<String, String> sent = game.last("v2/payment/google_order.php");
        assertEquals("gem60", sent.get("sku"));
        assertEquals("0.99", sent.get("amount"));
        assertEquals(uid, sent.get("user_id"));
        assertEquals("role1", sent.get("role_id"));
        // Expected as "F", digits, then "_1", e.g. "F1234_1"; a mismatch prints the actual id as
        // the assertion message.
        assertTrue(sent.get("cp_order_id"), sent.get("cp_order_id").matches("F\\d+_1"));

        Intent data = new Intent();
        // finishPurchase fills data and returns the result code that is handed on to
        // onActivityResult; the pay listener should then add "paid" as the third entry.
        platform.onActivityResult(10001, store.finishPurchase(data), data);
        idleUntil(() -> heard.size() == 3);
        assertEquals("paid", heard.get(2));
        // Without an amount the order is expected to fail with 1003 through the pay callback.
        order.remove("amount");
        platform.pay(activity, order, (code, msg) -> heard.add("order failed " + code));
        idleUntil(() -> heard.size() == 4);
        assertEquals("order failed 1003", heard.get(3));
    }

    @Test
    public void invokeMethodOpensTheStoreAndThePayListLifecycleCallsReachPlaySdk() throws Exception {
        // goGooglePlay returns null and starts a market intent for this package.
        assertNull(platform.invokeMethod(activity, "goGooglePlay", null));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        enterGame("s_2");
        // vnPay is expected to send the server id to getMapped.php with its underscores removed,
        // so "s_2" becomes "s2", and to leave a dialog showing.
        platform.invokeMethod(activity, "vnPay", null);
        idleUntil(() -> game.hits("getMapped.php") == 1);
        assertEquals("s2", game.last("getMapped.php").get("serverid"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        platform.onCreate(activity);
        assertEquals(activity.getString(MResource.getIdByName(activity, "string", "permission_start_message")),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(activity, "id", "message"))).getText().toString());
        // Reading back with a default of true shows that logout stored false rather than only
        // removing the key.
        activity.getSharedPreferences("MyCount", 0).edit().putBoolean("flag2", true).commit();
        platform.logout(activity);
        assertFalse(activity.getSharedPreferences("MyCount", 0).getBoolean("flag2", true));
        platform.exit(activity, () -> heard.add("exit"));
        // logout is expected to reach the logout listener and exit its callback, with no login in
        // between.
        assertEquals(Arrays.asList("init", "logout", "exit"), heard);
        PlaySDK sdk = PlaySDK.getInstance();
        // onDestroy is expected to drop PlaySDK, so the next getInstance gives a new object.
        platform.onDestroy(activity);
        assertNotSame(sdk, PlaySDK.getInstance());
    }
}
