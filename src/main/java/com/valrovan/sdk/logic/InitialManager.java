/*
 * Sends the SDK's activation and initialization requests through OkHttpAsyncTask, each built only
 * once the OAID lookup reports back. Both init variants check four FusionSdkContext values and
 * report the first empty one as error -109. Otherwise the task runs, and on success it stores the
 * parsed InitResult in FusionSdkContext.initResult, tells the caller and uploads bug info. It then
 * computes the source MD5 on a worker thread and posts an update check to the main thread.
 * Instances come only from getInstance, whose first call loads the messages these errors use.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valrovan.official.oaid.MiitHelper;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.InitResult;

/**
 * 初始化管家，处理初始化和激活逻辑
 */
public class InitialManager {
    private static InitialManager sInstance;

    private InitialManager() {
    }

    /**
     * Every caller gets the same instance. The first call loads the fusion messages through the
     * context's resources.
     */
    public static synchronized InitialManager getInstance(Context context) {
        // Resource and message setup sits inside the null check, so it runs once, with the first
        // caller's context.
        if (sInstance == null) {
            ResourcesUtil.init(context);
            Constant.Message.init();
            sInstance = new InitialManager();
        }
        return sInstance;
    }

    /**
     * 激活
     */
    public void activate(final Context context) {
        // When isRepackage returns false, activate does nothing.
        if (SdkAgent.isRepackage()) {
            // The task gets no listener, so activate reports nothing back to its caller.
            final OkHttpAsyncTask<BaseResponse> activateTask = new OkHttpAsyncTask<>(null, BaseResponse.class, context, false);
            activateTask.setCancelAble(false);
            // The request is built inside the OAID callback so that it carries the device OAID.
            // Nothing is sent until the lookup reports back. The support and ext values are not
            // used.
            AndroidUtil.getOaid(context, new MiitHelper.AppIdsUpdater() {
                @Override
                public void onIdsAvalid(boolean support, String oaid, String ext) {
                    activateTask.execute(NetMsgHandler.createActivateRequest(context,oaid));
                }
            });
        }
    }

    /**
     * Sends the init request with the task built with false and not cancellable. A missing config
     * value is reported by calling responseListener directly, so the listener must be non-null in
     * that case.
     */
    public void init(final Context context,final IResponse<InitResult> responseListener){
        LogUtil.i("InitialManager","start getSourceMd5(context, false)");
        // This first MD5 pass, with false, runs synchronously on the calling thread before any
        // check. The pass with true runs later, on a worker thread, after a successful init.
        AndroidUtil.getSourceMd5(context, false);
        LogUtil.i("InitialManager","getSourceMd5(context, false) end");
        // Checks run in the order app key, app id, ver, ad ver. Only the first empty one is
        // reported, each with code -109, and no request is sent.
        if(StringUtils.isEmpty(FusionSdkContext.fusionAppKey)){
            responseListener.onError(new ValroVanFusionException(-109,Constant.Message.INIT_NO_APPSECRET));
        } else if(StringUtils.isEmpty(FusionSdkContext.fusionAppId)){
            responseListener.onError(new ValroVanFusionException(-109,Constant.Message.INIT_NO_APPID));
        } else if(StringUtils.isEmpty(FusionSdkContext.fusionVer)){
            responseListener.onError(new ValroVanFusionException(-109,Constant.Message.INIT_NO_AD));
        } else if(StringUtils.isEmpty(FusionSdkContext.fusionAdVer)){
            responseListener.onError(new ValroVanFusionException(-109,Constant.Message.INIT_NO_ADVERSION));
        } else{
            // Wraps the caller's listener. Start and error are forwarded as they come, while
            // completion adds result storage, the log upload and the update check.
            final OkHttpAsyncTask<InitResponse> initTask = new OkHttpAsyncTask<>(new IResponse<InitResponse>() {
                @Override
                public void onStart() {
                    if(responseListener != null){
                        responseListener.onStart();
                    }
                }
                @Override
                public void onComplete(InitResponse t) {
                    InitResult result= InitResult.parse(t);
                    // Stored before the listener is called, so code reached from onComplete can
                    // already read FusionSdkContext.initResult.
                    FusionSdkContext.initResult = result;
                    if(responseListener != null){
                        responseListener.onComplete(result);
                    }
                    // 上传错误日志
                    CollectInfoManager.getInstance().uploadBugInfo(context);
                    // Created here so the worker thread below can hand the update check back to
                    // the main looper.
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The update check is posted only after this call returns, so it
                            // always follows the second MD5 pass.
                            AndroidUtil.getSourceMd5(context, true);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 检测更新
                                    AppCompatUpdateManager.getInstance().checkUpdate(context);
                                }
                            });
                        }
                    }).start();
                }

                @Override
                public void onError(ValroVanFusionException lnfe) {
                    if(responseListener != null){
                        responseListener.onError(lnfe);
                    }
                }
            }, InitResponse.class, context, false);
            // Not cancellable, unlike the task in initWithLoadingUi.
            initTask.setCancelAble(false);
            // The request is built and executed only inside the OAID callback, so it carries the
            // OAID and nothing is sent until the lookup reports back.
            AndroidUtil.getOaid(context, new MiitHelper.AppIdsUpdater() {
                @Override
                public void onIdsAvalid(boolean support, String oaid, String ext) {
                    initTask.execute(NetMsgHandler.createInitRequest(context,oaid));
                }
            });
        }
    }

    /**
     * Same checks, callbacks and request as init, except that each missing value also shows a
     * toast and the task is built with true and is cancellable. No MD5 pass runs before the
     * checks.
     */
    public void initWithLoadingUi(final Context context, final IResponse<InitResult> responseListener) {
        if(StringUtils.isEmpty(FusionSdkContext.fusionAppKey)){
            responseListener.onError(new ValroVanFusionException(-109,Constant.Message.INIT_NO_APPSECRET));
            // The toast uses the separate tips message, while the listener gets the plain message.
            Toast.makeText(context, Constant.Message.INIT_NO_APPSECRET_TIPS, Toast.LENGTH_SHORT).show();
        } else if(StringUtils.isEmpty(FusionSdkContext.fusionAppId)){
            responseListener.onError(new ValroVanFusionException(-109,Constant.Message.INIT_NO_APPID));
            Toast.makeText(context, Constant.Message.INIT_NO_APPID_TIPS, Toast.LENGTH_SHORT).show();
        } else if(StringUtils.isEmpty(FusionSdkContext.fusionVer)){
            responseListener.onError(new ValroVanFusionException(-109,Constant.Message.INIT_NO_AD));
            Toast.makeText(context,Constant.Message.INIT_NO_AD_TIPS, Toast.LENGTH_SHORT).show();
        } else if(StringUtils.isEmpty(FusionSdkContext.fusionAdVer)){
            responseListener.onError(new ValroVanFusionException(-109,Constant.Message.INIT_NO_ADVERSION));
            Toast.makeText(context,Constant.Message.INIT_NO_ADVERSION_TIPS, Toast.LENGTH_SHORT).show();
        } else{
            final OkHttpAsyncTask<InitResponse> initTask = new OkHttpAsyncTask<>(new IResponse<InitResponse>() {
                @Override
                public void onStart() {
                    if(responseListener != null){
                        responseListener.onStart();
                    }
                }
                @Override
                public void onComplete(InitResponse t) {
                    InitResult result= InitResult.parse(t);
                    // Stored before the caller is told, as in init, so the listener can read it
                    // from FusionSdkContext.
                    FusionSdkContext.initResult = result;
                    if(responseListener != null){
                        responseListener.onComplete(result);
                    }
                    // 上传错误日志
                    CollectInfoManager.getInstance().uploadBugInfo(context);
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The same background MD5 pass as in init, followed by the update
                            // check posted to the main thread.
                            AndroidUtil.getSourceMd5(context, true);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 检测更新
                                    AppCompatUpdateManager.getInstance().checkUpdate(context);
                                }
                            });
                        }
                    }).start();
                }

                @Override
                public void onError(ValroVanFusionException lnfe) {
                    if(responseListener != null){
                        responseListener.onError(lnfe);
                    }
                }
            }, InitResponse.class, context, true);
            // Cancellable here, unlike the init variant.
            initTask.setCancelAble(true);
            AndroidUtil.getOaid(context, new MiitHelper.AppIdsUpdater() {
                @Override
                public void onIdsAvalid(boolean support, String oaid, String ext) {
                    // As in init, the request waits for the OAID lookup and carries its value.
                    initTask.execute(NetMsgHandler.createInitRequest(context,oaid));
                }
            });
        }
    }

}
