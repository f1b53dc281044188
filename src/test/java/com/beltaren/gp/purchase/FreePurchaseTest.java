/*
 * Tests the free-purchase dialog that PlaySDK.freePurchase opens. It covers the layout for each
 * screen orientation, the event picture taken from the server's freePurchasePic setting, and the
 * refund and gift-pack buttons. What those buttons do depends on refund_status and giftpack_status
 * in PrefsUtil. open builds an activity, initialises the SDK and waits for a newer dialog; that
 * dialog calls freepurchase.php with the player's uid. tap clicks views in the free-purchase
 * dialog, confirm presses the positive button of whichever dialog is newest, and expect polls the
 * message text because server replies arrive on another thread.
 */
package com.beltaren.gp.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltaren.gp.PlaySDK;
import com.beltaren.gp.TestSupport;
import com.beltaren.gp.model.PayParam;
import com.beltaren.gp.utils.PrefsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.standin.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vn.callevex.daichienthanma.R;

@RunWith(RobolectricTestRunner.class)
public class FreePurchaseTest {

    private GameServer server;
    private Activity activity;
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startGameServer();
    }

    @After
    public void tearDown() {
        // The ImageLoader singleton outlives a test; destroying it lets the next test's dialog set
        // it up again.
        ImageLoader.getInstance().destroy();
        server.stop();
    }

    /** Opens the dialog as a game does, through PlaySDK. */
    private void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayParam param = new PayParam();
        param.sdkuid = "u1";
        param.serverId = "s1";
        param.roleid = "r1";
        param.googleSku = "sku1";
        // Remembered so the wait ends only on a dialog newer than any from an earlier open or
        // test.
        Dialog before = ShadowDialog.getLatestDialog();
        PlaySDK.sdkInitialize(activity);
        PlaySDK.getInstance().freePurchase(activity, param);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        dialog = ShadowDialog.getLatestDialog();
    }

    private String shown() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        // Null when the newest dialog has no message view, such as the free-purchase dialog
        // itself; expect then keeps polling.
        return message == null ? null : message.getText().toString();
    }

    private void expect(String text) {
        TestSupport.idleUntil(() -> text.equals(shown()));
    }

    private void tap(int id) {
        dialog.findViewById(id).performClick();
    }

    private void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    /**
     * Sets the stored statuses directly, so each button case can be tried without a server round
     * trip.
     */
    private void status(String refund, String giftpack) {
        PrefsUtil.put(activity, "refund_status", refund);
        PrefsUtil.put(activity, "giftpack_status", giftpack);
    }

    @Test
    public void freePurchaseOpensTheLayoutOfTheOrientationWithTheEventPicture() {
        open();
        assertTrue(dialog.isShowing());
        // Portrait puts the picture inside a vertical layout.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) dialog.findViewById(R.id.ey_activity_iv).getParent()).getOrientation());

        String pic = server.url() + "event.png";
        server.settings.put("freePurchasePic", pic);
        // The qualifier applies to activities built afterwards, so the next open gets the
        // landscape layout.
        RuntimeEnvironment.setQualifiers("+land");
        open();
        ImageView picture = dialog.findViewById(R.id.ey_activity_iv);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) picture.getParent()).getOrientation());
        // Waits until ImageLoader starts loading into the view; the URI begins with the configured
        // picture address.
        TestSupport.idleUntil(() -> ImageLoader.getInstance().getLoadingUriForView(picture) != null);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(picture).startsWith(pic));
        assertEquals("u1", server.last("freepurchase.php").get("uid"));
    }

    @Test
    public void refundIsGrantedOnceAndEachStatusShowsItsText() {
        open();
        tap(R.id.ey_refund_btn);
        assertEquals(activity.getString(R.string.get_refund), shown());
        confirm();
        expect(activity.getString(R.string.refund_success_text));
        // The refund request is sent with type 1; success stores refund_status 2 and
        // giftpack_status 0.
        assertEquals("1", server.last("freepurchaserefund.php").get("type"));
        assertEquals("2", PrefsUtil.get(activity, "refund_status", ""));
        assertEquals("0", PrefsUtil.get(activity, "giftpack_status", ""));

        // 服务器已退款，再次申请被拒绝
        status("1", "1");
        tap(R.id.ey_refund_btn);
        confirm();
        // A refused request shows the fail text followed by the server's message, and the stored
        // refund_status stays at 1.
        expect(activity.getString(R.string.refund_fail_text) + "already granted");
        assertEquals("1", PrefsUtil.get(activity, "refund_status", ""));

        // Each (refund, giftpack) pair is matched with the text at the same index. These taps only
        // show text and send nothing, so the server sees just the two confirmed requests.
        String[][] cases = {{"0", "1"}, {"2", "1"}, {"3", "1"}, {"0", "2"}};
        int[] texts = {R.string.not_refund_text, R.string.refund_success_text, R.string.not_refund_text2,
                R.string.giftback_has_received_text};
        for (int i = 0; i < texts.length; i++) {
            status(cases[i][0], cases[i][1]);
            tap(R.id.ey_refund_btn);
            assertEquals(activity.getString(texts[i]), shown());
        }
        assertEquals(2, server.hits("freepurchaserefund.php"));
    }

    @Test
    public void giftPackIsGrantedOnceAndBlocksTheRefund() {
        open();
        tap(R.id.ey_giftback_btn);
        assertEquals(activity.getString(R.string.get_giftback), shown());
        confirm();
        expect(activity.getString(R.string.giftback_has_received_text));
        // The gift-pack request is sent with type 2.
        assertEquals("2", server.last("freepurchaserefund.php").get("type"));

        status("0", "1");
        tap(R.id.ey_giftback_btn);
        confirm();
        expect(activity.getString(R.string.giftback_fail_text) + "already granted");

        // 重新打开：服务器记得礼包已领取
        open();
        // Reopening reloads the statuses from the server, which resets refund_status to 0.
        assertEquals("0", PrefsUtil.get(activity, "refund_status", ""));
        tap(R.id.ey_refund_btn);
        // A received gift pack blocks the refund: tapping refund only shows the received text.
        assertEquals(activity.getString(R.string.giftback_has_received_text), shown());
        status("1", "0");
        tap(R.id.ey_giftback_btn);
        // The gift-pack button's text follows refund_status: 1 shows the not-received text, and 2
        // shows the refund success text.
        assertEquals(activity.getString(R.string.giftback_not_receive_text), shown());
        status("2", "0");
        tap(R.id.ey_giftback_btn);
        assertEquals(activity.getString(R.string.refund_success_text), shown());
    }

    @Test
    public void backKeyAndBackImageCloseTheDialog() {
        open();
        // Both the back key and the back image dismiss the dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        open();
        tap(R.id.ey_back_iv);
        assertFalse(dialog.isShowing());
    }
}
