/*
 * Asks the fusion server whether this build must be updated and, when the reply's data.force
 * equals 1, shows a dialog that cannot be dismissed and whose button opens the reply's url. One
 * lazily created instance serves all callers. checkUpdate sends the request through
 * OkHttpAsyncTask without a loading dialog, and the reply arrives on the main thread, where the
 * dialog is built. A failure is only logged, so the game goes on as if no update were required.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.ResourcesUtil;

/**
 * 版本检测：服务器要求强制更新时提示，确定后打开下载地址
 */
public class AppCompatUpdateManager {

    private static AppCompatUpdateManager sInstance;

    private AppCompatUpdateManager() {
    }

    public static synchronized AppCompatUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppCompatUpdateManager();
        }
        return sInstance;
    }

    public void checkUpdate(final Context context) {
        OkHttpAsyncTask<JsonObject> task = new OkHttpAsyncTask<>(new IResponse<JsonObject>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(JsonObject t) {
                JsonObject data = t.getAsJsonObject("data");
                // Any other force value, or a missing data or force field, means no update; an
                // empty url is passed when the reply has none.
                if (data != null && data.has("force") && data.get("force").getAsInt() == 1) {
                    showForceUpdate(context, data.has("url") ? data.get("url").getAsString() : "");
                }
            }

            @Override
            public void onError(ValroVanFusionException lnfe) {
                LogUtil.i("AppCompatUpdateManager", Constant.Message.UPDATE_CHECK_FAIL + ": " + lnfe.getMessage());
            }
        }, JsonObject.class, context, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createCheckUpdateRequest(context));
    }

    private void showForceUpdate(final Context context, final String url) {
        // The dialog needs a live Activity window; with an application context or a finishing
        // Activity the prompt is skipped without notice.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(Constant.Message.FORCE_UPDATE)
                .setCancelable(false)
                .setPositiveButton(ResourcesUtil.get().getString("lnfusion_update_submit"), null)
                .show();
        // 强制更新：打开下载地址，提示框不关闭
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
