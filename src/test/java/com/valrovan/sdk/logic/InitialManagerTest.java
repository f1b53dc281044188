/*
 * Drives InitialManager.init and initWithLoadingUi against a local GameServer from
 * FusionTestSupport. The first test checks the whole start-up path: the request carries the OAID,
 * the result is kept in FusionSdkContext, a saved crash log is uploaded and then removed, and a
 * forced-update dialog follows. The other tests cover the -109 errors for missing settings, a
 * refused init, cancelling the loading dialog, and activate sending only for a repackaged build.
 */
package com.valrovan.sdk.logic;

import static com.beltaren.gp.TestSupport.app;
import static com.beltaren.gp.TestSupport.idleFor;
import static com.beltaren.gp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.standin.server.GameServer;
import com.valrovan.ahjx_yuenan.R;
import com.valrovan.sdk.FusionTestSupport.Result;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.vo.InitResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;

import static com.valrovan.sdk.FusionTestSupport.startFusionServer;

@RunWith(RobolectricTestRunner.class)
public class InitialManagerTest {

    /**
     * Reads the OAID the SDK stored under "ln_oaid" in the "oaid" preferences; it is null until
     * something is stored there.
     */
    private static String oaid() {
        return app().getSharedPreferences("oaid", 0).getString("ln_oaid", null);
    }

    @Test
    public void initSendsOaidKeepsResultThenUploadsLogAndChecksUpdate() throws Exception {
        // the first host refuses the connection: the next one is tried
        GameServer server = startFusionServer("http://127.0.0.1:1");
        // A minimum version of 2 is what the test expects to end in the force-update dialog
        // checked below.
        server.settings.put("fusion_min_version_code", "2");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferencesHelper log = new PreferencesHelper(activity, Constant.Persistence.PREFERENCE_ERROR_FILE);
        // A crash log saved before init; the test later waits for init to upload it to
        // sdk/report/bug and to remove the key.
        log.setString(Constant.Persistence.PREFERENCE_ERROR_KEY, "crash at line 1");
        Result<InitResult> result = new Result<>();
        InitialManager.getInstance(activity).init(activity, result);
        // init answers asynchronously, so the looper keeps running until either callback has
        // fired.
        idleUntil(result::done);
        assertNull(result.error);
        assertSame(result.value, FusionSdkContext.initResult);
        assertEquals("Local Game", result.value.appName);
        assertEquals(oaid(), server.last("sdk/app/initialize").get("oaid"));
        idleUntil(() -> !log.getPreference().contains(Constant.Persistence.PREFERENCE_ERROR_KEY));
        assertEquals("crash at line 1", server.last("sdk/report/bug").get("log"));
        // The update check comes after a successful init, so the test waits for the dialog instead
        // of asserting at once.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app().getString(R.string.lnfusion_force_update),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        server.stop();
    }

    @Test
    public void eachMissingValueEndsWith109InOrderAndTheLoadingUiToastsIt() throws Exception {
        GameServer server = startFusionServer();
        int[] messages = {R.string.lnfusion_init_no_appsecret, R.string.lnfusion_init_no_appid,
                R.string.lnfusion_init_no_ad, R.string.lnfusion_init_no_adversion};
        int[] tips = {R.string.lnfusion_init_no_appsecret_tips, R.string.lnfusion_init_no_appid_tips,
                R.string.lnfusion_init_no_ad_tips, R.string.lnfusion_init_no_adversion_tips};
        // All four values are cleared and then restored one per round, so round i fails on the
        // i-th missing value in a fixed order: key, app id, fusion version, ad version. For
        // example, round 1 has the key back but no app id.
        FusionSdkContext.fusionAppKey = FusionSdkContext.fusionAppId = FusionSdkContext.fusionVer = FusionSdkContext.fusionAdVer = null;
        for (int i = 0; i < 4; i++) {
            Result<InitResult> plain = new Result<>();
            Result<InitResult> withUi = new Result<>();
            // Both calls fail before any network use: their callbacks are checked right away,
            // without idling.
            InitialManager.getInstance(app()).init(app(), plain);
            InitialManager.getInstance(app()).initWithLoadingUi(app(), withUi);
            for (Result<InitResult> r : new Result[] {plain, withUi}) {
                assertEquals(-109, r.error.getCode());
                assertEquals(app().getString(messages[i]), r.error.getMessage());
            }
            // Only the latest toast can be read, and it comes from initWithLoadingUi, the later of
            // the two calls.
            assertEquals(app().getString(tips[i]), ShadowToast.getTextOfLatestToast());
            if (i == 0) FusionSdkContext.fusionAppKey = "local-fusion-key";
            if (i == 1) FusionSdkContext.fusionAppId = "1001";
            if (i == 2) FusionSdkContext.fusionVer = "1";
        }
        // Waits 300 ms so that any stray request would have arrived, then checks that none reached
        // sdk/app/initialize.
        idleFor(300);
        assertEquals(0, server.hits("sdk/app/initialize"));
        server.stop();
    }

    @Test
    public void aRefusedInitAndACancelledLoadingViewEndInOnError() throws Exception {
        // A MockWebServer with nothing enqueued holds each request open without ever replying.
        MockWebServer silent = new MockWebServer();
        silent.start();
        GameServer server = startFusionServer();
        // The server is expected to refuse a wrong key with code 1001. The test then checks that
        // no initResult is kept and that no update check is sent.
        FusionSdkContext.fusionAppKey = "wrong-key";
        Result<InitResult> refused = new Result<>();
        InitialManager.getInstance(app()).init(app(), refused);
        idleUntil(refused::done);
        assertEquals(1001, refused.error.getCode());
        assertNull(FusionSdkContext.initResult);
        assertEquals(0, server.hits("sdk/check/compatupdate"));

        // a host that never answers: the loading view is the only way out
        startFusionServer("http://127.0.0.1:" + silent.getPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Result<InitResult> cancelled = new Result<>();
        InitialManager.getInstance(activity).initWithLoadingUi(activity, cancelled);
        // Waits until the dialog is showing and the request has reached the silent host, so
        // cancelling interrupts a request that is in flight.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && silent.getRequestCount() == 1);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Cancelling is expected to end the call with ERROR_CANCEL and the lnsdk_http_cancel
        // message, close the dialog and keep no initResult.
        loading.cancel();
        idleUntil(cancelled::done);
        assertEquals(OkHttpAsyncTask.ERROR_CANCEL, cancelled.error.getCode());
        assertEquals(app().getString(R.string.lnsdk_http_cancel), cancelled.error.getMessage());
        assertFalse(loading.isShowing());
        assertNull(FusionSdkContext.initResult);
        silent.shutdown();
        server.stop();
    }

    @Test
    public void activateSendsOnlyForANewPackage() throws Exception {
        GameServer server = startFusionServer();
        // startFusionServer set repackage to false, so nothing is expected at sdk/app/logo.
        InitialManager.getInstance(app()).activate(app());
        idleFor(300);
        assertEquals(0, server.hits("sdk/app/logo"));

        // getSourceMd5 with false is expected to mark the package as repackaged, after which
        // activate posts the OAID to sdk/app/logo exactly once.
        AndroidUtil.getSourceMd5(app(), false);
        assertTrue(SdkAgent.isRepackage());
        InitialManager.getInstance(app()).activate(app());
        idleUntil(() -> server.hits("sdk/app/logo") == 1);
        assertEquals(oaid(), server.last("sdk/app/logo").get("oaid"));

        // the next start, same package
        SdkAgent.setRepackage(false);
        // With true and the same package, the flag is expected to stay false.
        AndroidUtil.getSourceMd5(app(), true);
        assertFalse(SdkAgent.isRepackage());
        server.stop();
    }
}
