/*
 * Checks three permission flows. The first is EyouPermissionActivity as launcher, which asks on
 * first run and then starts the activity named in its mainActivity meta-data. The second is
 * PlaySDK.requestNewPermission with its denied and reason dialogs. The third is
 * NicePermissionUtils with its permission list and descriptions. setUp resets the GamePermission
 * and NicePermissionUtils singletons, so no answers stay cached from an earlier test. Dialog
 * buttons are found by resource name through MResource. answer replays the system permission
 * screen by replying to the last started-for-result intent with the request-permissions extras.
 */
package com.beltaren.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.beltaren.gp.listener.OnPermissionListener;
import com.beltaren.gp.utils.MResource;
import com.standin.server.GameServer;
import com.valrovan.sdk.platform.EyouPermissionActivity;
import com.valrovan.sdk.util.NicePermissionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /** The game's activity that the launcher's mainActivity meta-data names in these tests. */
    public static class GameActivity extends Activity {
    }

    /**
     * Callback names in call order; some tests compare its toString, so order matters.
     */
    private final List<String> events = new ArrayList<>();
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startGameServer();
        TestSupport.resetSingleton(GamePermission.class, "instance");
        TestSupport.resetSingleton(NicePermissionUtils.class, "mNicePermission");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static int id(String type, String name) {
        // Looks up a resource id by type and name in the application, which is how these tests
        // reach the SDK's views.
        return MResource.getIdByName(TestSupport.app(), type, name);
    }

    private static void click(Dialog dialog, String button) {
        dialog.findViewById(id("id", button)).performClick();
    }

    /** Plays the system's permission screen: answers the last request, granting all or none. */
    private static void answer(Activity activity, boolean grant) {
        // The permission request goes out as an activity for result, and its intent carries the
        // requested names; taking it removes it from the started list.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Every requested permission gets the same answer: all granted or all denied.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant)
            shadowOf(TestSupport.app()).grantPermissions(names);
        // The reply carries the same names array with a results array of matching length, as the
        // permission result extras expect.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void launcherAsksOnFirstRunThenStartsTheGame() throws Exception {
        // The launcher's ActivityInfo gets mainActivity here, before the activity is built,
        // because the launcher reads it to choose what to start.
        PackageInfo info = shadowOf(TestSupport.app().getPackageManager())
                .getInternalMutablePackageInfo(TestSupport.app().getPackageName());
        for (ActivityInfo activity : info.activities)
            if (activity.name.equals(EyouPermissionActivity.class.getName()))
                activity.metaData.putString("mainActivity", GameActivity.class.getName());

        EyouPermissionActivity first = Robolectric.buildActivity(EyouPermissionActivity.class).setup().get();
        // On first run the launcher shows its dialog before any permission is asked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, "positiveButton");
        answer(first, true);
        // With everything granted, the launcher starts GameActivity and finishes itself.
        assertEquals(GameActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // the next start (a new process) finds isgo stored and goes straight on
        TestSupport.resetSingleton(GamePermission.class, "instance");
        EyouPermissionActivity second = Robolectric.buildActivity(EyouPermissionActivity.class).setup().get();
        // The latest dialog is still the first run's, so the second start showed none.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(GameActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void requestNewPermissionReportsGrantOrShowsTheDeniedDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // sdkInitialize must come first; getInstance is used afterwards.
        PlaySDK.sdkInitialize(activity);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        OnPermissionListener listener = () -> events.add("success");
        PlaySDK.getInstance().requestNewPermission(activity, permissions, listener);
        // Denying all leaves the listener silent and shows the denied dialog.
        answer(activity, false);
        assertTrue(events.isEmpty());
        Dialog denied = ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        // Its positive button closes it and opens this app's details settings for result, with a
        // package: URI.
        click(denied, "positiveButton");
        assertFalse(denied.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // denied before: the reason first; cancel there closes it without asking
        shadowOf(TestSupport.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PlaySDK.getInstance().requestNewPermission(activity, permissions, listener);
        Dialog reason = ShadowDialog.getLatestDialog();
        click(reason, "negativeButton");
        assertFalse(reason.isShowing());
        // Cancel on the reason dialog starts no permission request.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // continue asks again; granted reaches the listener's onSuccess
        PlaySDK.getInstance().requestNewPermission(activity, permissions, listener);
        // Continue on the reason dialog asks again, but onSuccess waits for the answer.
        click(ShadowDialog.getLatestDialog(), "positiveButton");
        assertTrue(events.isEmpty());
        answer(activity, true);
        assertEquals("[success]", events.toString());
    }

    @Test
    public void nicePermissionUtilsAsksAndReportsForThePermissionsOfTheFile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NicePermissionUtils utils = NicePermissionUtils.getInstance();
        utils.init(activity);
        NicePermissionUtils.PermissionCallBack callBack = new NicePermissionUtils.PermissionCallBack() {
            @Override
            public void granted(ArrayList<String> permissions) {
                events.add("granted " + permissions);
            }

            @Override
            public void denied(ArrayList<String> permissions) {
                events.add("denied " + permissions);
            }

            @Override
            public void success() {
                events.add("success");
            }
        };
        // The full request covers 8 permissions.
        utils.requestPermissions(callBack);
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // The default request covers 5 permissions, with CAMERA last.
        utils.requestDefaultPermissions(activity, callBack);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, asked.requestedPermissions.length);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[4]);

        // INTERNET is not in permissions.json and does not count; CAMERA is denied
        String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        // -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED. INTERNET is dropped, so only CAMERA
        // is denied and RECORD_AUDIO granted, with denied reported before granted.
        utils.handleRequestPermissionsResult(asked.requestCode, permissions, new int[]{-1, 0, -1});
        assertEquals("[denied [android.permission.CAMERA], granted [android.permission.RECORD_AUDIO]]", events.toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog numbers each denied permission's description, starting at 1 followed by a
        // tab.
        assertTrue(((TextView) dialog.findViewById(id("id", "tv_per_content"))).getText().toString().contains("1.\ttake photos"));
        assertTrue(dialog.findViewById(id("id", "btn_per_quit")).isShown());
        // The settings button closes the dialog and opens the app details screen.
        click(dialog, "btn_per_setting");
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        events.clear();
        utils.handleRequestPermissionsResult(asked.requestCode, permissions, new int[]{-1, 0, 0});
        // With every counted permission granted, success is reported before the granted list.
        assertEquals("[success, granted [android.permission.RECORD_AUDIO, android.permission.CAMERA]]", events.toString());

        // A permission missing from the list gets an empty description rather than being skipped.
        assertEquals(Arrays.asList("take photos", ""), NicePermissionUtils.getPermissionInfo(activity,
                new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.INTERNET))));

        // The overlay dialog is returned unshown; its settings button leads to the overlay
        // permission screen.
        Dialog overlay = utils.showAlertWindowPermissionDialog(activity);
        overlay.show();
        click(overlay, "btn_per_setting");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
