// Stand-in for the Facebook SDK's ShareDialog: only the members this project calls, plus
// shareNext, through which a test or the example tells it to post the next share. show posts the
// link (to the log) and reports success on the main looper only when told to; otherwise the share
// is cancelled. A shareNext counts for one share.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static boolean postNext;

    private FacebookCallback<Sharer.Result> callback;

    /**
     * The activity is ignored; nothing is started for a result, unlike the SDK's dialog.
     */
    public ShareDialog(Activity activity) {
    }

    /** Stand-in only: the next share is posted instead of cancelled. */
    public static synchronized void shareNext() {
        postNext = true;
    }

    /**
     * The CallbackManager is ignored; show answers this callback directly.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareLinkContent content) {
        final boolean post;
        synchronized (ShareDialog.class) {
            post = postNext;
            postNext = false;
        }
        final FacebookCallback<Sharer.Result> answer = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!post) {
                answer.onCancel();
                return;
            }
            Log.i("ShareDialog", "posted " + content.getContentUrl());
            answer.onSuccess(new Sharer.Result());
        });
    }
}
