/*
 * Drives GameUtil through PlaySDK against a local GameServer and, where replies must vary, a
 * MockWebServer. Starting the SDK fetches a key and the upgrade settings, logs analytics events,
 * stores flags in preferences and may show an upgrade dialog that opens the Play Store or a web
 * download. Later tests cover role activation flags, the Facebook reward count, the store fallback
 * and device info upload. Each test clears the AnalyticsTracker and FirebaseRemoteConfig
 * singletons and starts a fresh server before building its activity, and stops the server
 * afterwards.
 */
package com.beltaren.gp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.beltaren.gp.PlaySDK;
import com.beltaren.gp.TestSupport;
import com.beltaren.gp.listener.FacebookQuantityListener;
import com.beltaren.gp.listener.OnInitListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.standin.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class GameUtilTest {

    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The singletons are cleared first so events and remote values set in an earlier test are
        // not seen here.
        TestSupport.resetSingleton(AnalyticsTracker.class, "instance");
        TestSupport.resetSingleton(FirebaseRemoteConfig.class, "instance");
        server = TestSupport.startGameServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As a game's activity starts the SDK. */
    private PlaySDK start() {
        PlaySDK sdk = PlaySDK.sdkInitialize(activity);
        // Initialization is asynchronous; waiting until gmKey is set means the key reply has been
        // handled before a test reads anything.
        TestSupport.idleUntil(() -> GameUtil.getInstance().gmKey != null);
        return sdk;
    }

    /**
     * Collects, in logged order, the second space-separated word of each message under the
     * FirebaseAnalytics tag, which the tests compare as event names.
     */
    private static List<String> events() {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            names.add(item.msg.split(" ")[1]);
        }
        return names;
    }

    private View view(Dialog dialog, String id) {
        return dialog.findViewById(MResource.getIdByName(activity, "id", id));
    }

    @Test
    public void initStoresKeyStartsTrackerShowsUpgradeAndRebuildsAfterDestroy() throws Exception {
        // The server advertises version 2.0, which makes the upgrade dialog appear with the text
        // checked below.
        server.settings.put("version", "2.0");
        FirebaseRemoteConfig.getInstance().setRemoteValue("purchase_7d", "true");   // as set in the console
        PlaySDK sdk = start();
        assertSame(sdk, PlaySDK.getInstance());
        assertEquals("local-play-key", GameUtil.getInstance().gmKey);
        // Waits until both the dialog is shown and the advertising id is stored, so neither
        // assertion below races the background work.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !"".equals(PrefsUtil.get(activity, "advertId", "")));
        assertEquals(Arrays.asList("gg_sdk_init", "purchase_7d"), events());   // purchase_3d, _15d stay false
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), PrefsUtil.get(activity, "advertId", ""));
        assertEquals("1", PrefsUtil.get(activity, "isFbButton", ""));
        assertEquals("1", PrefsUtil.get(activity, "thirdPay", ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Version 2.0 is out", ((TextView) view(dialog, "message")).getText().toString());
        // A visible negative button marks an optional update; the forced case in initErrorPaths
        // hides it.
        assertEquals(View.VISIBLE, view(dialog, "negativeButton").getVisibility());
        // Accepting starts a market URI that is pinned to the Play Store package.
        view(dialog, "positiveButton").performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=vn.callevex.daichienthanma", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        GameUtil util = GameUtil.getInstance();
        sdk.onDestroy();
        assertNotSame(sdk, PlaySDK.getInstance());   // a fresh SDK: GameUtil rebuilt, init requests sent again
        assertNotSame(util, GameUtil.getInstance());
        // Two hits on each endpoint show that the rebuilt GameUtil sent its init requests again
        // instead of reusing the first results.
        TestSupport.idleUntil(() -> server.hits("googlekey.php") == 2 && server.hits("upgrade.php") == 2);
    }

    @Test
    public void initErrorPaths() throws Exception {
        // Upgrade replies are used up in order, one per upgrade request: Status 0, then an empty
        // body, then a forced update to a web download. The test waits on the list's size to know
        // that each one has been served.
        final List<String> upgrades = new LinkedList<>(Arrays.asList("{\"Status\":\"0\",\"switch\":\"0\"}", "",
                "{\"Status\":\"1\",\"switch\":\"1\",\"isUpdate\":\"1\",\"urlBuildid\":\"http://example.org/game.apk\"}"));
        MockWebServer mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The key endpoint always answers Status 0, so gmKey never comes from the server
                // in this test.
                boolean key = request.getPath().endsWith("googlekey.php");
                return new MockResponse().setBody(key ? "{\"Status\":\"0\"}" : upgrades.remove(0));
            }
        });
        mock.start();
        // GAME_URL points at the mock, and the GameUtil singleton is cleared so that the next
        // instance is built after the change.
        TestSupport.setMetaData("GAME_URL", mock.url("/").toString());
        TestSupport.resetSingleton(GameUtil.class, "instance");
        PlaySDK sdk = start();
        assertEquals("local-gm-key", GameUtil.getInstance().gmKey);   // googlekey Status 0
        // A size of 2 only shows that the first reply was taken; idling a further 300 ms gives it
        // time to be handled before the no-dialog check.
        TestSupport.idleUntil(() -> upgrades.size() == 2);
        TestSupport.idleFor(300);
        assertNull(ShadowDialog.getLatestDialog());   // upgrade Status 0: no dialog
        sdk.onDestroy();
        PlaySDK.getInstance();   // empty reply: nothing happens
        TestSupport.idleUntil(() -> upgrades.size() == 1);
        TestSupport.idleFor(300);
        assertNull(ShadowDialog.getLatestDialog());
        // Destroying and fetching again builds a fresh SDK and GameUtil, which sends the next
        // upgrade request.
        PlaySDK.getInstance().onDestroy();
        PlaySDK.getInstance();   // forced update to a web download
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In the forced update no negative button is offered, and the positive one opens
        // urlBuildid directly.
        assertEquals(View.GONE, view(dialog, "negativeButton").getVisibility());
        view(dialog, "positiveButton").performClick();
        assertEquals("http://example.org/game.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        final List<String> told = new ArrayList<>();
        upgrades.add("{\"Status\":\"1\",\"switch\":\"0\"}");   // a new version, upgrade switched off
        // A direct checkUpgrade call reports through the listener; the test waits until it has
        // been called once and expects exactly onNoUpgrade.
        GameUtil.getInstance().checkUpgrade(activity, new OnInitListener() {
            public void onUpgrade() { told.add("upgrade"); }
            public void onNoUpgrade() { told.add("none"); }
        });
        TestSupport.idleUntil(() -> !told.isEmpty());
        assertEquals(Arrays.asList("none"), told);
        mock.shutdown();
    }

    @Test
    public void roleActivationStoresFlagsAndReportsThem() {
        // rateflag 0 is what turns the fourth callback value false; topup_limit is checked as
        // stored in preferences.
        server.settings.put("rateflag", "0");
        server.settings.put("topup_limit", "500");
        PlaySDK sdk = start();
        final AtomicReference<String> result = new AtomicReference<>();
        sdk.initServiceInfo(activity, "s1", "", "10001", (fb, reward, payment, rate) -> result.set("missing"));
        TestSupport.idleFor(300);   // Status 0: no callback, nothing stored
        assertNull(result.get());
        // No Status 1 reply has come yet, so no flags are stored and the more-pay check stays
        // false.
        assertFalse(sdk.isShowMorePay(activity));
        sdk.initServiceInfo(activity, "s1", "r1", "10001",
                (fb, reward, payment, rate) -> result.set(fb + " " + reward + " " + payment + " " + rate));
        TestSupport.idleUntil(() -> result.get() != null);
        // The values are fb, reward, payment and rate in that order; only rate is off, because of
        // rateflag 0.
        assertEquals("true true true false", result.get());
        // The activation request carries the game id and the client secret under gamekey.
        assertEquals("1618", server.last("activeinfo.php").get("gameid"));
        assertEquals("local-client-secret", server.last("activeinfo.php").get("gamekey"));
        assertEquals("500", PrefsUtil.get(activity, "topup_limit", ""));
        assertTrue(sdk.isShowMorePay(activity) && sdk.isShowFbButton(activity) && !sdk.isShowEvalButton(activity));
    }

    @Test
    public void flagsReadWhatActivationAndLoginStored() {
        PlaySDK sdk = start();
        // Flags are written straight into preferences, as activation and login would store them,
        // to test only how PlaySDK reads them.
        PrefsUtil.put(activity, "fbshare", "0");
        PrefsUtil.put(activity, "fbinvite", "0");
        assertTrue(sdk.isShowFbEffect(activity));   // the like reward is open until the page was opened
        PrefsUtil.put(activity, "isLiked", "0");
        assertFalse(sdk.isShowFbEffect(activity));
        // The more-pay check reads its counters from the MyCount preferences file; with these two
        // values it reports false.
        SharedPreferences myCount = activity.getSharedPreferences("MyCount", Context.MODE_PRIVATE);
        myCount.edit().putString("ip", "2").putString("localc", "1").commit();
        assertFalse(sdk.isOpenMorePay(activity));
        assertTrue(PlaySDK.isTWDCurrency(activity));
    }

    @Test
    public void facebookRewardCount() throws Exception {
        server.settings.put("Invite", "0");
        PlaySDK sdk = start();
        final AtomicReference<Integer> count = new AtomicReference<>();
        FacebookQuantityListener listener = count::set;
        sdk.getFacebookQuantity(activity, "s1", "r1", "10001", listener);   // role not activated
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("role not activated", ShadowToast.getTextOfLatestToast());
        assertNull(count.get());
        // A null listener activates the role without a callback, so the test waits on the server's
        // hit count instead.
        sdk.initServiceInfo(activity, "s1", "r1", "10001", null);
        TestSupport.idleUntil(() -> server.hits("activeinfo.php") == 1);
        sdk.getFacebookQuantity(activity, "s1", "r1", "10001", listener);
        TestSupport.idleUntil(() -> count.get() != null);
        assertEquals(2, (int) count.get());   // Share and Like
        // Once isLiked is stored, the like reward no longer counts, giving 2 - 1 = 1, and that
        // result is also saved under quantity.
        PrefsUtil.put(activity, "isLiked", "0");
        count.set(null);
        sdk.getFacebookQuantity(activity, "s1", "r1", "10001", listener);
        TestSupport.idleUntil(() -> count.get() != null);
        assertEquals(1, (int) count.get());
        assertEquals(1, PrefsUtil.get(activity, "quantity", -1));

        // fbActiveInfoUrl is a plain field, so it can be pointed at a one-shot mock that answers
        // the next request with an empty body.
        MockWebServer mock = new MockWebServer();
        mock.enqueue(new MockResponse().setBody(""));
        mock.start();
        GameUtil.getInstance().fbActiveInfoUrl = mock.url("/fbactiveinfo.php").toString();
        count.set(null);
        sdk.getFacebookQuantity(activity, "s1", "r1", "10001", listener);   // empty reply: no answer
        TestSupport.idleFor(300);
        assertNull(count.get());
        mock.shutdown();
        sdk.getFacebookQuantity(activity, "s1", "r1", "10001", listener);   // network failure
        // Unlike the empty reply, a failed request does answer the listener, with the count 404.
        TestSupport.idleUntil(() -> count.get() != null);
        assertEquals(404, (int) count.get());
    }

    @Test
    public void goGooglePlayUsesThePlayStoreElseTheWebPage() {
        PlaySDK sdk = start();
        // checkActivities makes startActivity fail for intents that nothing resolves, so the
        // resolve infos added below decide which intent can start.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=a.b")), new ResolveInfo());
        // Only the https page resolves at this point, so it is the one started.
        sdk.goGooglePlay(activity, "a.b");
        assertEquals("https://play.google.com/store/apps/details?id=a.b", shadowOf(activity).getNextStartedActivity().getDataString());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=a.b")).setPackage("com.android.vending");
        // Once the Play Store package can handle the market URI, that intent is preferred over the
        // web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        sdk.goGooglePlay(activity, "a.b");
        assertEquals(market.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deviceInfoUploadsOnceAndKeepsNameAndEncryptedPassword() {
        // GameUtil is taken directly with a context; the SDK is never started in this test.
        GameUtil util = GameUtil.getInstance(activity);
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("35-000000-000000-0");
        util.uploadDeviceInfo(activity, "alice", "secret1", "10001");
        TestSupport.idleUntil(() -> server.hits("pushHdInfo.php") == 1);
        assertEquals("alice", server.last("pushHdInfo.php").get("username"));
        assertEquals("35-000000-000000-0", server.last("pushHdInfo.php").get("android_device_id"));
        // The first upload names the user and the device id but does not send the password.
        assertFalse(server.last("pushHdInfo.php").containsKey("password"));
        util.uploadDeviceInfo(activity, "bob", "secret2", "10001");   // same device: kept, not sent
        final SharedPreferences myCount = activity.getSharedPreferences("MyCount", Context.MODE_PRIVATE);
        TestSupport.idleUntil(() -> "bob".equals(myCount.getString("username", "")));
        // MyCount keeps the latest user and an AesCipher-encrypted password; a fresh cipher
        // decrypts it back to the plain text.
        assertEquals("secret2", new AesCipher().decrypt(myCount.getString("password", "")));
        // After a further wait the hit count is still 1, so the second call stored locally without
        // uploading.
        TestSupport.idleFor(200);
        assertEquals(1, server.hits("pushHdInfo.php"));
        shadowOf(phone).setReadPhoneStatePermission(false);   // a recent OS refuses the device id
        util.uploadDeviceInfo(activity, "carol", "secret3", "10001");
        // Without a readable device id the upload is sent again, this time for the new user.
        TestSupport.idleUntil(() -> server.hits("pushHdInfo.php") == 2);
        assertEquals("carol", server.last("pushHdInfo.php").get("username"));
    }
}
