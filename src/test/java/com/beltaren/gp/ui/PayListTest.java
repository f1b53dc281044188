/*
 * Tests the pay list dialog that PlaySDK opens for a role, and the pages its items and cards lead
 * to. setUp starts the GameServer, clears the PayManager singleton and initialises the SDK.
 * openList opens the list through vnPay or vnMPay and waits for its adapter. row builds an item
 * view from that adapter, and pageUrl reads the last URL loaded into webview_pay in the newest
 * dialog. Each test then checks the server's recorded requests against what the list shows or
 * loads: the items, which parts are visible, the pay limit, reloading, the Google Play order, and
 * the bank, card and role pages.
 */
package com.beltaren.gp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.beltaren.gp.PayManager;
import com.beltaren.gp.PlaySDK;
import com.beltaren.gp.TestSupport;
import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.MResource;
import com.beltaren.gp.utils.PrefsUtil;
import com.standin.billing.PlayBillingService;
import com.standin.server.GameServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PayListTest {

    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startGameServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing PayManager's static instance gives each test a fresh manager.
        TestSupport.resetSingleton(PayManager.class, "instance");
        PlaySDK.sdkInitialize(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The overloads take either a dialog or a row view, and each resolves resource names with its
     * own context.
     */
    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", id));
    }

    private static View view(View parent, String id) {
        return parent.findViewById(MResource.getIdByName(parent.getContext(), "id", id));
    }

    /** Opens the list the way the game does and waits for its items. */
    private Dialog openList(boolean vnM) {
        if (vnM) {
            PlaySDK.getInstance().vnMPay(activity, "s1", "r1", "u1", "ext");
        } else {
            PlaySDK.getInstance().vnPay(activity, "s1", "r1", "u1", "ext");
        }
        Dialog list = ShadowDialog.getLatestDialog();
        // Opening is synchronous, but the items arrive asynchronously, so the test waits until the
        // ListView has an adapter.
        TestSupport.idleUntil(() -> ((ListView) view(list, "listview_pay")).getAdapter() != null);
        return list;
    }

    private static View row(Dialog dialog, int position) {
        ListView listView = (ListView) view(dialog, "listview_pay");
        // Asks the adapter for a new view at the position rather than reading the ListView's
        // children, so a row can be checked whether or not the list has been laid out.
        return listView.getAdapter().getView(position, null, listView);
    }

    private static String pageUrl() {
        // The newest dialog is the pay page, and the shadow WebView records the last URL loaded
        // into it.
        return shadowOf((WebView) view(ShadowDialog.getLatestDialog(), "webview_pay")).getLastLoadedUrl();
    }

    @Test
    public void vnPayListsTheRoleItems() {
        Dialog list = openList(false);
        // getMapped.php receives the role id and uid passed to vnPay.
        assertEquals("r1", server.last("getMapped.php").get("roleid"));
        assertEquals("u1", server.last("getMapped.php").get("uid"));
        assertEquals(3, ((ListView) view(list, "listview_pay")).getAdapter().getCount());
        // The first item shows its amount as text, and its button shows the money followed by the
        // currency.
        assertEquals("220 gems", ((TextView) view(row(list, 0), "tv_item_txt")).getText().toString());
        assertEquals("22000 VND", ((Button) view(row(list, 0), "btn_item_pay")).getText().toString());
        // With the default isSwitch, the more-pay part and the list are visible, and the reload
        // button stays hidden.
        assertEquals(View.VISIBLE, view(list, "layout_morepay").getVisibility());
        assertEquals(View.VISIBLE, view(list, "listview_layout").getVisibility());
        assertEquals(View.GONE, view(list, "btn_load").getVisibility());
    }

    @Test
    public void isSwitchAndSwitchFlagShowOrHideTheParts() {
        // isSwitch "0" hides only the more-pay part.
        server.settings.put("isSwitch", "0");
        Dialog list = openList(false);
        assertEquals(View.GONE, view(list, "layout_morepay").getVisibility());
        assertEquals(View.VISIBLE, view(list, "listview_layout").getVisibility());

        // With vnMPay, isSwitch "2" shows the more-pay part and the credit card layout but hides
        // the list.
        server.settings.put("isSwitch", "2");
        list = openList(true);
        assertEquals(View.VISIBLE, view(list, "layout_morepay").getVisibility());
        assertEquals(View.VISIBLE, view(list, "layout_creditkcard").getVisibility());
        assertEquals(View.GONE, view(list, "listview_layout").getVisibility());
    }

    @Test
    public void aPayLimitShowsItsTipsWhoseOkClosesTheList() {
        // the role's activation hands the SDK the server's topup_limit
        server.settings.put("topup_limit", "1");
        // The test waits until topup_limit is stored in prefs, because the list only checks
        // paylimit.php when that pref is "1".
        PlaySDK.getInstance().initServiceInfo(activity, "s1", "r1", "u1", null);
        TestSupport.idleUntil(() -> "1".equals(PrefsUtil.get(activity, "topup_limit", "0")));
        openList(false);
        // When the server has no limit message for u1, the list opens normally after its single
        // paylimit.php check.
        assertEquals(1, server.hits("paylimit.php"));

        // A message stored under paylimit.u1 is returned for that uid, and a tips dialog showing
        // it is opened on top of the list.
        server.settings.put("paylimit.u1", "Limit reached");
        PlaySDK.getInstance().vnPay(activity, "s1", "r1", "u1", "ext");
        Dialog list = ShadowDialog.getLatestDialog();
        // The list opens first, so the test waits for a newer dialog to become the latest.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != list);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("Limit reached", ((TextView) view(tips, "message")).getText().toString());
        view(tips, "positiveButton").performClick();
        assertFalse(tips.isShowing());
        assertFalse(list.isShowing());
    }

    @Test
    public void aFailedLoadShowsTheReloadButtonWhichLoadsAgain() throws Exception {
        MockWebServer web = new MockWebServer();
        final String good = "{\"status\":\"1\",\"isSwitch\":\"1\",\"list\":[{\"amount\":\"10 gems\",\"money\":\"1000\",\"currency\":\"VND\",\"goodId\":\"g1\"}]}";
        web.setDispatcher(new Dispatcher() {
            int mapped;

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the first getMapped.php fails, with HTTP 500. Every later request, on any
                // path, gets the one-item list.
                if (request.getPath().endsWith("getMapped.php") && mapped++ == 0) {
                    return new MockResponse().setResponseCode(500);
                }
                return new MockResponse().setBody(good);
            }
        });
        web.start();
        TestSupport.setMetaData("GAME_URL", web.url("/").toString());
        // Clearing GameUtil's static instance stops an instance made earlier from being reused
        // after GAME_URL changes.
        TestSupport.resetSingleton(GameUtil.class, "instance");

        PlaySDK.getInstance().vnPay(activity, "s1", "r1", "u1", "ext");
        Dialog list = ShadowDialog.getLatestDialog();
        // A failed load hides progressBar and shows btn_load, and a click on btn_load requests the
        // list again.
        TestSupport.idleUntil(() -> view(list, "btn_load").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(list, "progressBar").getVisibility());
        view(list, "btn_load").performClick();
        TestSupport.idleUntil(() -> ((ListView) view(list, "listview_pay")).getAdapter() != null);
        assertEquals(View.GONE, view(list, "btn_load").getVisibility());
        assertEquals(1, ((ListView) view(list, "listview_pay")).getAdapter().getCount());
        web.shutdown();
    }

    @Test
    public void anItemStartsTheGooglePlayPay() throws Exception {
        // The billing service knows this one SKU, priced 109000 VND, and is installed as the Play
        // Store.
        PlayBillingService store = new PlayBillingService(activity);
        store.addSku("1618.google.109000", "109000", "VND");
        TestSupport.installPlayStore(store);
        // initpay sets billing up while the list loads, so the first tap makes the order
        PlaySDK.getInstance().initpay(activity);
        // The second row, index 1, is the item whose order is checked: the SKU 1618.google.109000,
        // amount 109000 and "1090 gems".
        view(row(openList(false), 1), "btn_item_pay").performClick();
        TestSupport.idleUntil(() -> server.last("v2/payment/google_order.php") != null);
        Map<String, String> order = server.last("v2/payment/google_order.php");
        assertEquals("1618.google.109000", order.get("sku"));
        assertEquals("109000", order.get("amount"));
        assertEquals("1090 gems", order.get("product_name"));
        assertEquals("s1 r1 u1", order.get("server_id") + " " + order.get("role_id") + " " + order.get("user_id"));
        // cp_order_id has the form 1618, digits, the role id r1, digits, then gp, joined by
        // underscores.
        assertTrue(order.get("cp_order_id"), order.get("cp_order_id").matches("1618_\\d+_r1_\\d+_gp"));
        // One tap creates exactly one order.
        assertEquals(1, server.hits("v2/payment/google_order.php"));
    }

    @Test
    public void bankListsItsItemsAndAnItemOpensThePayPage() {
        Dialog list = openList(false);
        // The bank card opens a second page dialog that loads its items from getRechange.php with
        // channel "bank".
        view(list, "layout_bankcard").performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals("Bank transfer", ((TextView) view(page, "tv_title")).getText().toString());
        TestSupport.idleUntil(() -> ((ListView) view(page, "listview_pay")).getAdapter() != null);
        assertEquals("bank", server.last("getRechange.php").get("channel"));
        // The third row's item opens bank.php with the role query and that item's money, 219000.
        view(row(page, 2), "btn_item_pay").performClick();
        assertEquals(server.url() + "pay/bank.php?gameid=1618&serverid=s1&roleid=r1&uid=u1&ctext=ext&method=bank&money=219000", pageUrl());
    }

    @Test
    public void theCardsOpenTheirPayPages() {
        Dialog list = openList(false);
        for (String card : new String[] {"sms", "vimomo", "point"}) {
            // The point card is the exception: its layout is layout_pointkcard and its page is
            // card.php, while its method stays "point". The other cards use layout_<card>card and
            // <card>.php.
            view(list, card.equals("point") ? "layout_pointkcard" : "layout_" + card + "card").performClick();
            String page = card.equals("point") ? "card" : card;
            assertEquals(server.url() + "pay/" + page + ".php?gameid=1618&serverid=s1&roleid=r1&uid=u1&ctext=ext&method=" + card, pageUrl());
        }
    }

    @Test
    public void morePayAndTheNewListOpenTheRolePages() {
        // Both calls load a page straight away with the same role query. morePay opens
        // android_paymentfix.php, and morenNewPay opens getuserpaydata.php.
        PlaySDK.getInstance().morePay(activity, "s1", "r1", "u1", "ext");
        assertEquals(server.url() + "android_paymentfix.php?gameid=1618&serverid=s1&roleid=r1&uid=u1&ctext=ext", pageUrl());
        PlaySDK.getInstance().morenNewPay(activity, "s1", "r1", "u1", "ext");
        assertEquals(server.url() + "getuserpaydata.php?gameid=1618&serverid=s1&roleid=r1&uid=u1&ctext=ext", pageUrl());
    }
}
