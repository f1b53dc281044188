/*
 * Drives the gift pages and the banner through PlaySDK against a GameServer started for each test.
 * The server's settings map shapes its replies, and the server counts hits and keeps the last form
 * sent to each path. setUp turns isShowBanner on, initialises the SDK and waits until that setting
 * reaches the prefs, so every test begins with the settings reply already applied. The tests open
 * GiftDialog through startForGift or through the banner, then check both the requests the server
 * received and what the dialogs show.
 */
package com.beltaren.gp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.beltaren.gp.PlaySDK;
import com.beltaren.gp.TestSupport;
import com.beltaren.gp.floats.FloatManager;
import com.beltaren.gp.utils.MResource;
import com.beltaren.gp.utils.PrefsUtil;
import com.facebook.share.widget.ShareDialog;
import com.standin.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    /**
     * One server per test, stopped in tearDown. Its settings are changed before the SDK calls that
     * read them.
     */
    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startGameServer();
        // Clearing FloatManager's static instance stops a manager left over from an earlier test
        // from being reused.
        TestSupport.resetSingleton(FloatManager.class, "instance");
        server.settings.put("isShowBanner", "1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlaySDK.sdkInitialize(activity);
        // sdkInitialize fetches the settings asynchronously. Waiting until the stored isShowBanner
        // changes from the default "0" to "1" ensures the reply has been handled before any dialog
        // opens.
        TestSupport.idleUntil(() -> "1".equals(PrefsUtil.get(activity, "isShowBanner", "0")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks up views by resource name rather than by generated R ids, which is how the SDK's own
     * layouts are resolved.
     */
    private View find(View root, String id) {
        return root.findViewById(MResource.getIdByName(activity, "id", id));
    }

    @Test
    public void giftPagesShareForTheGiftAndOpenTheLikePage() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        PlaySDK.getInstance().startForGift(activity, "s1", "r1", "u1");
        // startForGift shows the GiftDialog straight away, so it is the newest dialog before any
        // idling.
        GiftDialog gift = (GiftDialog) ShadowDialog.getLatestDialog();
        assertTrue(gift.isShowing());
        ViewGroup pager = (ViewGroup) find(gift.getWindow().getDecorView(), "gift_pager");
        // both replies handled: the share event stored and the like list filled
        TestSupport.idleUntil(() -> pager.getChildCount() == 2 && server.hits("fbshare.php") == 1
                && ReflectionHelpers.getField(pager.getChildAt(0), "shareData") != null
                && ((ListView) find(pager.getChildAt(1), "like_listview")).getAdapter() != null);
        View sharePage = pager.getChildAt(0);
        View likePage = pager.getChildAt(1);
        ListView likes = (ListView) find(likePage, "like_listview");
        // The like list request carries the role id given to startForGift, "r1".
        assertEquals("r1", server.last("fblike.php").get("roleid"));
        // The server's like reply holds two entries, so the adapter's count is 2.
        assertEquals(2, likes.getAdapter().getCount());

        // the like button opens the fan page and stores isLiked "0"; the rules open ExplainDialog
        find(likePage, "like_view").performClick();
        assertEquals("fb://page/game.fanpage", shadowOf(activity).getNextStartedActivity().getDataString());
        // The default passed here is "1", so reading "0" proves the click wrote the value.
        assertEquals("0", PrefsUtil.get(activity, "isLiked", "1"));
        find(likePage, "img_activite_direction").performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules instanceof ExplainDialog);
        assertEquals("Like the fan page, then collect the gifts in the game mail.",
                ((TextView) find(rules.getWindow().getDecorView(), "explain_text")).getText().toString());

        // a cancelled share sends nothing; a posted one sends sendpack and shareid, and the gift shows sent
        Button send = (Button) find(sharePage, "img_gift_has_sended");
        // The first tap is made without a queued ShareDialog.shareNext(), so the share ends
        // cancelled. The cancellation shows as a toast and sends nothing, leaving fbshare.php at
        // the one hit from the page load.
        send.performClick();
        TestSupport.idleFor(200);
        assertEquals("Publish cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.hits("fbshare.php"));
        // Moving the clock on one second keeps the second tap from being dropped as a repeat
        // click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ShareDialog.shareNext();
        send.performClick();
        String sent = activity.getString(MResource.getIdByName(activity, "string", "share_gift_hadsend"));
        // The button's text changes to the share_gift_hadsend string only after the server accepts
        // the posted share.
        TestSupport.idleUntil(() -> sent.equals(send.getText().toString()));
        assertEquals("1", server.last("fbshare.php").get("sendpack"));
        assertEquals("1", server.last("fbshare.php").get("shareid"));
    }

    @Test
    public void sharePageTellsOfNoEventAndOfServerErrors() {
        // With shareEvent set to "0", the share page reports that there is no event with a
        // has_no_share_event toast and holds no share data.
        server.settings.put("shareEvent", "0");
        PlaySDK.getInstance().startForGift(activity, "s1", "r1", "u1");
        String none = activity.getString(MResource.getIdByName(activity, "string", "has_no_share_event"));
        TestSupport.idleUntil(() -> ShadowToast.showedToast(none));
        ViewGroup pager = (ViewGroup) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "gift_pager");
        find(pager.getChildAt(0), "img_gift_has_sended").performClick();   // nothing to share: nothing happens

        // An empty uid is reported as a toast and not as a request. The wait ends at the third
        // toast overall, and the newest of them carries the uid error.
        PlaySDK.getInstance().startForGift(activity, "s1", "r1", "");
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("uid is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerOpensTheGiftsAndOnDestroyClosesIt() {
        // Because isShowBanner is stored as "1", initServiceInfo shows a BannerDialog at once.
        PlaySDK.getInstance().initServiceInfo(activity, "s1", "r1", "u1", null);
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner instanceof BannerDialog && banner.isShowing());
        // onDestroy dismisses the banner that is still showing.
        PlaySDK.getInstance().onDestroy();
        assertFalse(banner.isShowing());

        // sdkInitialize returns the SDK instance, so the chained call shows a new banner after the
        // onDestroy above.
        PlaySDK.sdkInitialize(activity).initServiceInfo(activity, "s1", "r1", "u1", null);
        banner = ShadowDialog.getLatestDialog();
        // Tapping the banner text closes the banner and opens GiftDialog, which then loads the
        // share data and the like list once each.
        find(banner.getWindow().getDecorView(), "banner_text").performClick();
        assertFalse(banner.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof GiftDialog);
        TestSupport.idleUntil(() -> server.hits("fbshare.php") == 1 && server.hits("fblike.php") == 1);
    }
}
