/*
 * Checks under Robolectric how DialogUtil shows messages: plain text and string resources appear
 * as toasts, while resource names appear in a dialog whose message and buttons are found by name
 * through MResource. When the release is 7.1.x, a plain message also becomes a dialog. The second
 * test shows that a confirm dialog closes on either button and runs its callback only for the
 * positive one.
 */
package com.beltaren.gp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    /**
     * One activity, set up through its lifecycle, is the context for every dialog and for
     * resolving ids; JUnit builds a new one for each test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Looks up a view by resource name in the most recently shown dialog, so each call reads
     * whichever dialog opened last rather than a saved one.
     */
    private TextView view(String id) {
        return (TextView) ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(activity, "id", id));
    }

    @Test
    public void messagesShowAsToastOrDialog() {
        DialogUtil.showMessage(activity, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        DialogUtil.showMessageRes(activity, MResource.getIdByName(activity, "string", "app_name"));
        assertEquals("Game SDK", ShadowToast.getTextOfLatestToast());
        // A resource name, unlike raw text or a resource id, goes into a dialog; its message view
        // holds the resolved string.
        DialogUtil.showDialogResName(activity, "currency_code");
        assertEquals("VND", view("message").getText().toString());
        DialogUtil.showMessageWithSuffix(activity, "currency_code", " 100");
        assertEquals("VND 100", view("message").getText().toString());
        view("positiveButton").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // RELEASE is a static field, so the original value is saved here and put back in the
        // finally block even when an assertion fails.
        String release = Build.VERSION.RELEASE;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "7.1.1");
        try {
            DialogUtil.showMessage(activity, "On 7.1.1");   // 7.1.x: a dialog instead of a toast
            assertEquals("On 7.1.1", view("message").getText().toString());
            assertEquals("OK", view("positiveButton").getText().toString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", release);
        }
    }

    @Test
    public void confirmCallsBackOnlyOnOk() {
        final AtomicBoolean confirmed = new AtomicBoolean();
        DialogUtil.showConfirm(activity, "currency_code", () -> confirmed.set(true));
        // Kept so that the closed state is checked on this very dialog after the cancel click.
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("Cancel", view("negativeButton").getText().toString());
        view("negativeButton").performClick();
        assertFalse(first.isShowing());
        // Cancel only dismisses; the callback has not run.
        assertFalse(confirmed.get());
        DialogUtil.showConfirm(activity, "currency_code", () -> confirmed.set(true));
        view("positiveButton").performClick();
        assertTrue(confirmed.get());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
