/*
 * Sends the error log stored under PREFERENCE_ERROR_KEY to the fusion server and removes it once
 * the server accepts it. The log is read once before the request, and the callback compares it
 * with what is stored at that moment, so only the text that was uploaded is cleared. Nothing is
 * sent when no log is stored, and a failed upload leaves the log for a later call.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.util.StringUtils;

/**
 * 信息收集：上传保存的错误日志
 */
public class CollectInfoManager {

    private static CollectInfoManager sInstance;

    private CollectInfoManager() {
    }

    public static synchronized CollectInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new CollectInfoManager();
        }
        return sInstance;
    }

    /**
     * 有错误日志时上传，上传成功后删除
     */
    public void uploadBugInfo(Context context) {
        final PreferencesHelper helper = new PreferencesHelper(context, Constant.Persistence.PREFERENCE_ERROR_FILE);
        final String log = helper.getString(Constant.Persistence.PREFERENCE_ERROR_KEY, "");
        // A null or empty log means no request is made.
        if (StringUtils.isEmpty(log)) {
            return;
        }
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse t) {
                // 只删除已上传的内容
                if (log.equals(helper.getString(Constant.Persistence.PREFERENCE_ERROR_KEY, ""))) {
                    helper.removeKey(Constant.Persistence.PREFERENCE_ERROR_KEY);
                }
            }

            @Override
            public void onError(ValroVanFusionException lnfe) {
                LogUtil.i("CollectInfoManager", "uploadBugInfo: " + lnfe.getMessage());
            }
        }, BaseResponse.class, context, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createReportBugRequest(context, log));
    }
}
