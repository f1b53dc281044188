// Stand-in for the MSA OAID SDK's MdidSdkHelper: only the member this project calls. It answers
// later, on a background thread, with an OAID made once with UUID and kept in the app's
// SharedPreferences (VAID and AAID are not supported: empty).
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public final class MdidSdkHelper {

    /** The code MiitHelper takes to mean "the ids come later through the listener". */
    static final int RESULT_DELAYED = 1008614;

    private MdidSdkHelper() {
    }

    /**
     * isLogOn is ignored here, and support is always reported with an OAID; the real SDK can
     * instead report that the device is not supported.
     */
    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            final String oaid = oaid(app);
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public String getOAID() {
                    return oaid;
                }

                @Override
                public String getVAID() {
                    return "";
                }

                @Override
                public String getAAID() {
                    return "";
                }
            });
        }, "msa-oaid").start();
        return RESULT_DELAYED;
    }

    private static synchronized String oaid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("msa_oaid", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).commit();
        }
        return oaid;
    }
}
