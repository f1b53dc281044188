package com.beltaren.example;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.beltaren.gp.model.VnPayItem;
import com.beltaren.gp.utils.MResource;
import com.standin.server.GameServer;
import com.valrovan.sdk.platform.EyouPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Starts the example under Robolectric: the game server stand-in on a loopback port with GAME_URL
 * pointed at it, the launcher with its permission dialog, then the game's activity; a player signs
 * up in the login dialog. Prints what the SDK hands back to the game and the pay items it lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // The server starts first because its URL must be in the meta-data before the launcher or
        // the SDK reads the package info.
        GameServer server = GameServer.start();
        // getInternalMutablePackageInfo returns the package info that Robolectric's package
        // manager hands out, so changes made here are seen by later lookups.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.applicationInfo.metaData.putString("GAME_URL", server.url());
        info.signatures = new Signature[]{new Signature("0a0b0c")}; // an installed app is signed
        System.out.println("game server stand-in: " + server.url());

        // the launcher asks for the permissions, then starts the game's activity
        EyouPermissionActivity launcher = Robolectric.buildActivity(EyouPermissionActivity.class).setup().get();
        // The launcher's setup shows its dialog; the positive button leads on to the permission
        // request that grantPermissions answers.
        click(ShadowDialog.getLatestDialog(), "positiveButton");
        grantPermissions(launcher);
        // The launcher finishes its work by starting the game's activity; the same intent is
        // replayed below so GameActivity receives whatever extras the launcher put on it.
        Intent game = shadowOf(launcher).getNextStartedActivity();
        System.out.println("launcher started: " + game.getComponent().getClassName());
        // setup() runs onCreate through onResume, so GameActivity's login call has already shown
        // the login dialog when the next line reads the latest dialog.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, game).setup();

        // the player signs up in the login dialog
        Dialog login = ShadowDialog.getLatestDialog();
        // Each click idles the looper, so the register dialog opened by this tap is the latest
        // dialog by the next line.
        click(login, "btn_toregist");
        Dialog register = ShadowDialog.getLatestDialog();
        ((TextView) register.findViewById(id("edt_reg_username"))).setText("player1");
        ((TextView) register.findViewById(id("edt_reg_psw"))).setText("secret12");
        // Registering starts network calls whose answers come back on other threads, so plain
        // idling is not enough; idleUntil waits for them.
        click(register, "btn_register");

        // The pay list counts as ready only once its dialog exists, holds listview_pay and that
        // list has an adapter with at least one row. An empty list keeps the loop waiting.
        idleUntil(() -> {
            Dialog list = ShadowDialog.getLatestDialog();
            ListView items = list == null ? null : (ListView) list.findViewById(id("listview_pay"));
            return items != null && items.getAdapter() != null && items.getAdapter().getCount() > 0;
        });
        // Every callback in GameActivity logs under GameActivity.TAG, so these lines trace login,
        // role flags and any failure in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameActivity.TAG)) {
            System.out.println("the SDK handed the game: " + item.msg);
        }
        // This lookup can rely on the pay list being the latest dialog, because idleUntil returned
        // only after seeing it there.
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(id("listview_pay"));
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            VnPayItem item = (VnPayItem) items.getAdapter().getItem(i);
            System.out.println("pay item: " + item.getAmount() + " for " + item.getMoney() + " " + item.getCurrency()
                    + " (" + item.getGoodId() + ")");
        }
        // Destroying the activity runs GameActivity.onDestroy, which releases the SDK before the
        // server it talks to is stopped.
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Resource ids are looked up by name at run time through MResource, the same way the SDK's own
     * code finds its views.
     */
    private static int id(String name) {
        return MResource.getIdByName(RuntimeEnvironment.getApplication(), "id", name);
    }

    private static void click(Dialog dialog, String name) {
        // The view name is the assertion message, so a missing id fails with that name rather than
        // with a NullPointerException on the next line.
        assertNotNull(name, dialog.findViewById(id(name)));
        dialog.findViewById(id(name)).performClick();
        // Idling runs whatever the click posted to the main looper, such as showing the next
        // dialog, before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the system's permission screen: grants what the launcher asked for. */
    private static void grantPermissions(Activity activity) {
        // The permission request shows up as an activity started for result. Its intent carries
        // the requested names under the platform's REQUEST_PERMISSIONS_NAMES extra.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Granting in the shadow application makes later permission checks pass. The result
        // delivered next tells the launcher every name was granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the network answers arrive. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The loop waits at most 1500 rounds of about 10 ms each, so roughly 15 seconds plus idle
        // time. It stops as soon as the condition holds.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the last round, so success in the final round
        // is not reported as a timeout.
        if (!done.getAsBoolean()) {
            throw new AssertionError("the example did not reach its pay list");
        }
    }
}
