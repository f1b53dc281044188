/*
 * Static helpers shared by the Robolectric tests. They start the game server and point the
 * installed package's GAME_URL meta-data at it, and clear static fields by reflection. They also
 * install the Play Store package with a binder for its billing intent, and pump the main looper
 * while waiting on work done on other threads. startGameServer comes first in each setUp, because
 * it clears the PlaySDK and GameUtil singletons that later steps build again.
 */
package com.beltaren.gp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;

import com.beltaren.gp.utils.ClickUtil;
import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.PrefsUtil;
import com.standin.server.GameServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared test setup: the game server stand-in behind GAME_URL, fresh singletons, the main looper. */
public final class TestSupport {

    /**
     * Only static helpers; never instantiated.
     */
    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the game server stand-in and points GAME_URL at it, with a fresh GameUtil, PlaySDK,
     * PrefsUtil cache and ClickUtil (statics outlive a test, while the clock starts again).
     */
    public static GameServer startGameServer() throws Exception {
        GameServer server = GameServer.start();
        // GAME_URL is set before GameUtil is cleared, so the next GameUtil built reads this
        // server's address.
        setMetaData("GAME_URL", server.url());
        resetSingleton(GameUtil.class, "instance");
        resetSingleton(PlaySDK.class, "instance");
        resetSingleton(PlaySDK.class, "mActivity");
        resetSingleton(PrefsUtil.class, "prefs");
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickId", -1);
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastDoubleClickId", -1);
        // an installed app is signed (PlaySDK's initialization prints the key hash)
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
        return server;
    }

    /** Changes the installed package's application meta-data. */
    public static void setMetaData(String key, String value) {
        // Edits the package info that the package manager hands out, so later meta-data reads see
        // the change.
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.applicationInfo.metaData.putString(key, value);
    }

    /** Installs the Play Store package and binds a billing service stand-in for its billing intent. */
    public static void installPlayStore(IBinder billing) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app().getPackageManager()).installPackage(store);
        // Binding this billing intent for the Play Store package then connects to the given
        // binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(store.packageName);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(store.packageName, "BillingService"), billing);
    }

    /** Clears a static singleton field so that the next getInstance builds a fresh one. */
    public static void resetSingleton(Class<?> type, String field) throws Exception {
        // getDeclaredField sees only fields declared by this class itself; a wrong name throws
        // NoSuchFieldException.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // The null receiver works because the field is static.
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        // Up to 1000 rounds with 10 ms sleeps, so about ten seconds before failing; the check runs
        // before each sleep, so a condition already met returns at once.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in time");
    }

    /** Runs the main looper for a while, for checks that something did not happen. */
    public static void idleFor(long millis) {
        // Wall-clock time, since other threads finish in real time; with 0 ms the looper is never
        // pumped.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
