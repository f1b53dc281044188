/*
 * Gets the device OAID through the miitmdid SDK and hands it to an AppIdsUpdater exactly once per
 * getDeviceIds call. A value cached in the oaid preferences is returned at once. Otherwise the SDK
 * is started with this object as its listener, and OnSupport delivers the IDs and caches a
 * supported, non-empty OAID. The shared hasCallBack flag means only the first of the cached value,
 * the SDK answer or the delayed fallback reaches the listener.
 */
package com.valrovan.official.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.util.StringUtils;

public class MiitHelper implements IIdentifierListener {

    private static final String TAG = MiitHelper.class.getSimpleName();

    private AppIdsUpdater _listener;
    private boolean hasCallBack;
    private PreferencesHelper pHelper;
    private String oaidKey;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    public void getDeviceIds(Context cxt) {
        // Reset for each request so one result can be delivered for this call. getDeviceIds must
        // run before OnSupport, because it also sets pHelper and oaidKey, which OnSupport uses.
        hasCallBack = false;
        pHelper = new PreferencesHelper(cxt, "oaid");
        oaidKey = "ln_oaid";
        if(pHelper.getPreference().contains(oaidKey)){
            // 在本地取到oaid值
            callBackIds(true,pHelper.getString(oaidKey, ""),"");
        }else{
            // 本地没有找到oaid值，查询获取oaid值
            int supportLib = CallFromReflect(cxt);
            // Only for this init result is an answer expected later through OnSupport. The timer
            // then delivers an empty, unsupported result after 1000 ms if nothing has been
            // delivered yet. Any other result, including the preset value CallFromReflect returns
            // when InitSdk throws, is reported at once as unsupported.
            if (supportLib == 1008614) {
                // 结果延迟返回时，一秒后兜底回调，避免OnSupport迟迟不回调
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callBackIds(false,"","");
                    }
                },1000);
            }else{
                callBackIds(false,"","");
            }


        }
    }

    private int CallFromReflect(Context cxt) {
        int result = 1008612;
        try {
            // Exceptions from the SDK are swallowed, so the caller sees the preset result instead.
            result = MdidSdkHelper.InitSdk(cxt, true, this);
        } catch (Exception e) {
        }
        return result;
    }

    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        if (_supplier == null) {
            callBackIds(false,"","");
            return;
        }

        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();

        // This text goes only to the log and the listener; the cache below stores just the OAID.
        String ids = "support: " + (isSupport ? "true" : "false") + "\n" + "OAID: " + oaid + "\n" + "VAID: " + vaid
                + "\n" + "AAID: " + aaid + "\n";

        callBackIds(isSupport,oaid, ids);

        // 保存oaid
        if (isSupport && !StringUtils.isEmpty(oaid))
            pHelper.setString(oaidKey,oaid);

    }

    private void callBackIds(boolean isSupport,String oaid, String ext) {
        Log.d(TAG, ext);
        // Results after the first, such as an OnSupport arriving after the timer fired, are logged
        // but not delivered. OnSupport still caches its OAID, so the next getDeviceIds call
        // returns it from the preferences.
        if (!hasCallBack) {
            hasCallBack = true;
            if (_listener != null)
                _listener.onIdsAvalid(isSupport,oaid, ext);
        }
    }

    public interface AppIdsUpdater {
        void onIdsAvalid(boolean isSupport, String oaid, String ext);
    }
}
