/*
 * Exercises two SDK dialogs and two image helpers inside a Robolectric activity. The first test
 * finds each button by its resource name through MResource, clicks it, and moves the shadow system
 * clock to show that a repeat click at the same instant is dropped while a later click counts
 * again. The second test lays out a TextView, turns it into a bitmap with GameUtil.captureView,
 * and passes that bitmap to GameUtil.saveImageToGallery. It then checks the file written to disk,
 * the MediaStore insert and the media-scanner broadcast, all of which must refer to the same file.
 */
package com.beltaren.gp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void normalAndEmailDialogButtonsReachTheirListenersOncePerBurst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The counters are for the normal dialog's positive button, the email dialog's send button
        // and its cancel button, in that order. They are held in arrays because a lambda can only
        // capture effectively final locals.
        int[] taps = new int[3];
        DialogInterface[] got = new DialogInterface[1];
        NormalDialog normal = new NormalDialog.Builder(activity).setPositiveButton((d, w) -> taps[0]++).create();
        normal.show();
        View ok = normal.findViewById(MResource.getIdByName(activity, "id", "positiveButton"));
        ok.performClick();
        // The second click comes at the same clock instant as the first, so it does not reach the
        // listener and the count stays at 1.
        ok.performClick();
        assertEquals(1, taps[0]);
        // Moving the clock on by 600 ms takes the next click out of the suppression window, so the
        // third click counts and the total becomes 2.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        ok.performClick();
        assertEquals(2, taps[0]);

        // The clock moves past the window again so that the email dialog's first send click starts
        // clear of the earlier clicks.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        EmailDialog email = new EmailDialog.Builder(activity).setPositiveButton((d, w) -> { taps[1]++; got[0] = d; })
                .setCancelButton((d, w) -> taps[2]++).create();
        email.show();
        View send = email.findViewById(MResource.getIdByName(activity, "id", "positiveButton"));
        View cancel = email.findViewById(MResource.getIdByName(activity, "id", "cancelButton"));
        send.performClick();
        send.performClick();
        // The cancel click comes at the same instant as the swallowed second send click, yet it
        // still reaches its own listener once.
        cancel.performClick();
        assertEquals(1, taps[1]);
        assertEquals(1, taps[2]);
        // The send listener is handed the EmailDialog itself as its DialogInterface.
        assertSame(email, got[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captureViewIsSavedUnderPic1618AndPutInTheGallery() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        view.setText("gift");
        // Measuring and laying out the view first gives it a size of 120 by 40, and the captured
        // bitmap takes exactly that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 120, 40);
        Bitmap bitmap = GameUtil.captureView(view);
        assertEquals(120, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());

        GameUtil.saveImageToGallery(activity, bitmap);
        // The image is saved as a file in the Pic1618 directory under external storage, and
        // exactly one file must be there.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pic1618").listFiles();
        assertEquals(1, saved.length);
        // The first insert recorded by the shadow content resolver goes to the external images
        // URI, and its display name is the saved file's name.
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(saved[0].getName(), insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The newest broadcast asks the media scanner to scan the path of the saved file.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getAbsolutePath(), scan.getData().getPath());
    }
}
