/*
 * Posts one NetRequest as a form to each host in Constant.Api.getHosts() in turn until a host
 * returns an HTTP success, then turns the JSON body into either T or a ValroVanFusionException.
 * execute moves to the main thread to show the optional loading dialog and call onStart, then runs
 * the network work on a new thread. deliver moves back to the main thread for the single
 * onComplete or onError. mCancelled and mCall are shared between the dialog's cancel handler and
 * the worker thread.
 */
package com.valrovan.sdk.oknet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.util.StringUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 融合服务器请求：依次尝试Constant.Api.getHosts()的地址，直到有一个应答；
 * 应答code为0时解析成T回调onComplete，否则回调onError。回调都在主线程
 */
public class OkHttpAsyncTask<T> {

    private static final String TAG = "OkHttpAsyncTask";

    /** 无服务器应答 */
    public static final int ERROR_HTTP = -101;
    /** 连接超时 */
    public static final int ERROR_CONNECT = -102;
    /** HTTP状态错误 */
    public static final int ERROR_STATUS = -103;
    /** 应答不是JSON */
    public static final int ERROR_PARSE = -104;
    /** 应答与T不符 */
    public static final int ERROR_JSON = -105;
    /** 用户取消 */
    public static final int ERROR_CANCEL = -106;

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    private final IResponse<T> mResponse;
    private final Class<T> mClazz;
    private final Context mContext;
    private final boolean mShowLoading;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mCancelAble;
    /**
     * Written by the cancel handler on the main thread and read by the worker between hosts, hence
     * volatile.
     */
    private volatile boolean mCancelled;
    private volatile Call mCall;
    /**
     * Set by the first deliver to run on the main thread, so a cancel and a late network result
     * never both reach the callback.
     */
    private boolean mDone;
    private Dialog mLoading;

    public OkHttpAsyncTask(IResponse<T> response, Class<T> clazz, Context context, boolean showLoading) {
        mResponse = response;
        mClazz = clazz;
        mContext = context;
        mShowLoading = showLoading;
        // Initialised here so that showLoading can look up its layout through ResourcesUtil.get().
        ResourcesUtil.init(context);
    }

    public void setCancelAble(boolean cancelAble) {
        mCancelAble = cancelAble;
    }

    /**
     * 可在任意线程调用：加载框与onStart在主线程，请求在后台线程
     */
    public void execute(final NetRequest request) {
        // Posted even when already on the main thread, so onStart always runs after execute has
        // returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mShowLoading) {
                    showLoading();
                }
                if (mResponse != null) {
                    mResponse.onStart();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        request(request);
                    }
                }).start();
            }
        });
    }

    private void request(NetRequest request) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : request.params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        FormBody body = form.build();
        // Reported only if every host fails. A status error or a timeout replaces it, and any
        // other IOException keeps the previous one: if host 1 times out and host 2 returns 500,
        // ERROR_STATUS is reported.
        ValroVanFusionException error = new ValroVanFusionException(ERROR_HTTP, Constant.Message.HTTP_ERROR);
        for (HostList.Host host : Constant.Api.getHosts()) {
            // Stops without delivering after a cancel, because the cancel handler has already
            // delivered ERROR_CANCEL.
            if (mCancelled) {
                return;
            }
            Request.Builder builder = new Request.Builder().url(host.url + request.api).post(body);
            if (!StringUtils.isEmpty(host.lnHost)) {
                builder.header("Host", host.lnHost);
            }
            OkHttpClient client = CLIENT.newBuilder().connectTimeout(host.timeout, TimeUnit.SECONDS)
                    .readTimeout(host.timeout, TimeUnit.SECONDS).build();
            mCall = client.newCall(builder.build());
            try (Response response = mCall.execute()) {
                if (!response.isSuccessful()) {
                    LogUtil.e(TAG, host.url + request.api + ": " + response.code());
                    error = new ValroVanFusionException(ERROR_STATUS, Constant.Message.HTTP_STATUS_ERROR);
                    continue;
                }
                // Any body that reaches parse ends the loop, even if it carries an error code;
                // only HTTP failures move on to the next host.
                parse(response.body().string());
                return;
            } catch (IOException e) {
                LogUtil.e(TAG, host.url + request.api + ": " + e);
                error = e instanceof SocketTimeoutException
                        ? new ValroVanFusionException(ERROR_CONNECT, Constant.Message.HTTP_CONNECT_ERROR) : error;
            }
        }
        deliver(null, error);
    }

    /**
     * Maps the body to exactly one delivery. Non-JSON or a non-object body gives ERROR_PARSE. A
     * non-zero code gives that code with the server's msg. A missing code field, or a body Gson
     * cannot map to T, gives ERROR_JSON. Example: {"code":3,"msg":"x"} delivers error code 3 with
     * the message "x".
     */
    private void parse(String body) {
        JsonObject json;
        try {
            json = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            deliver(null, new ValroVanFusionException(ERROR_PARSE, Constant.Message.HTTP_PARSE_ERROR));
            return;
        }
        try {
            int code = json.get("code").getAsInt();
            if (code != 0) {
                deliver(null, new ValroVanFusionException(code, json.has("msg") ? json.get("msg").getAsString() : Constant.Message.HTTP_SERVER_ERROR));
                return;
            }
            deliver(GSON.fromJson(json, mClazz), null);
        } catch (RuntimeException e) {
            deliver(null, new ValroVanFusionException(ERROR_JSON, Constant.Message.HTTP_JSON_ERROR));
        }
    }

    /**
     * Always posts to the main thread, so callbacks and dialog work never run on the worker
     * thread.
     */
    private void deliver(final T t, final ValroVanFusionException e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDone) {
                    return;
                }
                mDone = true;
                if (mLoading != null && mLoading.isShowing()) {
                    mLoading.dismiss();
                }
                if (mResponse == null) {
                    return;
                }
                if (e != null) {
                    mResponse.onError(e);
                } else {
                    mResponse.onComplete(t);
                }
            }
        });
    }

    private void showLoading() {
        // Without a live Activity no dialog is shown and mLoading stays null, which deliver allows
        // for.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        mLoading = new Dialog(mContext);
        mLoading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoading.setContentView(ResourcesUtil.get().getLayout("lnsdk_progress_layout"));
        mLoading.setCanceledOnTouchOutside(false);
        // mCancelAble is read only when the posted runnable builds the dialog, so setCancelAble
        // takes effect only if called before that.
        mLoading.setCancelable(mCancelAble);
        mLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 取消即结束请求
                mCancelled = true;
                // Copied to a local because the worker thread may set mCall to the next host's
                // call at the same time.
                Call call = mCall;
                if (call != null) {
                    call.cancel();
                }
                deliver(null, new ValroVanFusionException(ERROR_CANCEL, Constant.Message.HTTP_CANCEL));
            }
        });
        mLoading.show();
    }
}
