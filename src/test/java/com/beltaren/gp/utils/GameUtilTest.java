package com.beltaren.gp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import com.beltaren.gp.TestSupport;
import com.beltaren.gp.listener.FacebookQuantityListener;
import com.beltaren.gp.listener.OnInitListener;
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
        TestSupport.resetSingleton(PrefsUtil.class, "prefs");
        TestSupport.resetSingleton(AnalyticsTracker.class, "instance");
        server = TestSupport.startGameServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private GameUtil start() {
        final GameUtil util = GameUtil.getInstance(activity);
        TestSupport.idleUntil(() -> util.gmKey != null);
        return util;
    }

    private static OnInitListener into(final AtomicReference<String> result) {
        return new OnInitListener() {
            public void onUpgrade() { result.set("upgrade"); }
            public void onNoUpgrade() { result.set("none"); }
        };
    }

    private View view(Dialog dialog, String id) {
        return dialog.findViewById(MResource.getIdByName(activity, "id", id));
    }

    @Test
    public void initStoresKeyStartsTrackerAndShowsUpgrade() {
        server.settings.put("version", "2.0");
        GameUtil util = start();
        assertEquals("local-play-key", util.gmKey);
        AnalyticsTracker.getInstance(activity);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("event gg_sdk_init"));
        AtomicReference<String> result = new AtomicReference<>();
        util.checkUpgrade(activity, into(result));
        TestSupport.idleUntil(() -> result.get() != null);
        assertEquals("upgrade", result.get());
        assertEquals("1", PrefsUtil.get(activity, "isFbButton", ""));
        assertEquals("1", PrefsUtil.get(activity, "thirdPay", ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Version 2.0 is out", ((TextView) view(dialog, "message")).getText().toString());
        assertEquals(View.VISIBLE, view(dialog, "negativeButton").getVisibility());
        view(dialog, "positiveButton").performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=vn.callevex.daichienthanma", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }

    @Test
    public void initErrorPaths() throws Exception {
        final List<String> upgrades = new LinkedList<>(Arrays.asList("{\"Status\":\"0\",\"switch\":\"0\"}", "",
                "{\"Status\":\"1\",\"switch\":\"1\",\"isUpdate\":\"1\",\"urlBuildid\":\"http://example.org/game.apk\"}"));
        MockWebServer mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                boolean key = request.getPath().endsWith("googlekey.php");
                return new MockResponse().setBody(key ? "{\"Status\":\"0\"}" : upgrades.remove(0));
            }
        });
        mock.start();
        TestSupport.setMetaData("GAME_URL", mock.url("/").toString());
        TestSupport.resetSingleton(GameUtil.class, "instance");
        GameUtil util = start();
        assertEquals("local-gm-key", util.gmKey);
        AtomicReference<String> result = new AtomicReference<>();
        util.checkUpgrade(activity, into(result));
        TestSupport.idleUntil(() -> result.get() != null);
        assertEquals("none", result.get());
        assertNull(ShadowDialog.getLatestDialog());
        result.set(null);
        util.checkUpgrade(activity, into(result));   // empty reply: nothing happens
        TestSupport.idleFor(300);
        assertNull(result.get());
        util.checkUpgrade(activity, into(result));   // forced update to a web download
        TestSupport.idleUntil(() -> result.get() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, view(dialog, "negativeButton").getVisibility());
        view(dialog, "positiveButton").performClick();
        assertEquals("http://example.org/game.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        mock.shutdown();
    }

    @Test
    public void roleActivationStoresFlagsAndReportsThem() {
        server.settings.put("rateflag", "0");
        server.settings.put("topup_limit", "500");
        GameUtil util = start();
        final AtomicReference<String> result = new AtomicReference<>();
        util.fetchActiveInfo(activity, util.gameId, util.clientSecret, "s1", "", "10001",
                (fb, reward, payment, rate) -> result.set("missing"));
        TestSupport.idleFor(300);   // Status 0: no callback, nothing stored
        assertNull(result.get());
        assertEquals("0", PrefsUtil.get(activity, "paymentflag", "0"));
        util.fetchActiveInfo(activity, util.gameId, util.clientSecret, "s1", "r1", "10001",
                (fb, reward, payment, rate) -> result.set(fb + " " + reward + " " + payment + " " + rate));
        TestSupport.idleUntil(() -> result.get() != null);
        assertEquals("true true true false", result.get());
        assertEquals("1618", server.last("activeinfo.php").get("gameid"));
        assertEquals("local-client-secret", server.last("activeinfo.php").get("gamekey"));
        assertEquals("500", PrefsUtil.get(activity, "topup_limit", ""));
    }

    @Test
    public void flagsReadWhatActivationAndLoginStored() {
        GameUtil util = start();
        PrefsUtil.put(activity, "fbshare", "0");
        PrefsUtil.put(activity, "fbinvite", "0");
        assertTrue(util.isFbRewardEnabled(activity));   // the like reward is open until the page was opened
        PrefsUtil.put(activity, "isLiked", "0");
        assertFalse(util.isFbRewardEnabled(activity));
        SharedPreferences myCount = activity.getSharedPreferences("MyCount", Context.MODE_PRIVATE);
        myCount.edit().putString("ip", "2").putString("localc", "1").commit();
        assertFalse(GameUtil.isIpType(activity));
        assertTrue(GameUtil.isLocalCurrency(activity));
    }

    @Test
    public void facebookRewardCount() throws Exception {
        server.settings.put("Invite", "0");
        GameUtil util = start();
        final AtomicReference<Integer> count = new AtomicReference<>();
        FacebookQuantityListener listener = count::set;
        util.getFacebookQuantity(activity, "s1", "r1", "10001", listener);   // role not activated
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("role not activated", ShadowToast.getTextOfLatestToast());
        assertNull(count.get());
        util.fetchActiveInfo(activity, util.gameId, util.clientSecret, "s1", "r1", "10001", null);
        TestSupport.idleUntil(() -> server.hits("activeinfo.php") == 1);
        util.getFacebookQuantity(activity, "s1", "r1", "10001", listener);
        TestSupport.idleUntil(() -> count.get() != null);
        assertEquals(2, (int) count.get());   // Share and Like
        PrefsUtil.put(activity, "isLiked", "0");
        count.set(null);
        util.getFacebookQuantity(activity, "s1", "r1", "10001", listener);
        TestSupport.idleUntil(() -> count.get() != null);
        assertEquals(1, (int) count.get());
        assertEquals(1, PrefsUtil.get(activity, "quantity", -1));

        MockWebServer mock = new MockWebServer();
        mock.enqueue(new MockResponse().setBody(""));
        mock.start();
        util.fbActiveInfoUrl = mock.url("/fbactiveinfo.php").toString();
        count.set(null);
        util.getFacebookQuantity(activity, "s1", "r1", "10001", listener);   // empty reply: no answer
        TestSupport.idleFor(300);
        assertNull(count.get());
        mock.shutdown();
        util.getFacebookQuantity(activity, "s1", "r1", "10001", listener);   // network failure
        TestSupport.idleUntil(() -> count.get() != null);
        assertEquals(404, (int) count.get());
    }

    @Test
    public void openMarketUsesThePlayStoreElseTheWebPage() {
        GameUtil util = start();
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=a.b")), new ResolveInfo());
        assertFalse(util.openMarket(activity, "a.b"));
        assertEquals("https://play.google.com/store/apps/details?id=a.b", shadowOf(activity).getNextStartedActivity().getDataString());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=a.b")).setPackage("com.android.vending");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        assertTrue(util.openMarket(activity, "a.b"));
        assertEquals(market.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deviceInfoUploadsOnceAndKeepsNameAndEncryptedPassword() {
        GameUtil util = start();
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("35-000000-000000-0");
        util.uploadDeviceInfo(activity, "alice", "secret1", "10001");
        TestSupport.idleUntil(() -> server.hits("pushHdInfo.php") == 1);
        assertEquals("alice", server.last("pushHdInfo.php").get("username"));
        assertEquals("35-000000-000000-0", server.last("pushHdInfo.php").get("android_device_id"));
        assertFalse(server.last("pushHdInfo.php").containsKey("password"));
        util.uploadDeviceInfo(activity, "bob", "secret2", "10001");   // same device: kept, not sent
        final SharedPreferences myCount = activity.getSharedPreferences("MyCount", Context.MODE_PRIVATE);
        TestSupport.idleUntil(() -> "bob".equals(myCount.getString("username", "")));
        assertEquals("secret2", new AesCipher().decrypt(myCount.getString("password", "")));
        TestSupport.idleFor(200);
        assertEquals(1, server.hits("pushHdInfo.php"));
    }
}
