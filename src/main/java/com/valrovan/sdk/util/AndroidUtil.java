/*
 * Device helpers for the fusion requests: an asynchronous OAID lookup, an MD5 hex digest of any
 * stream, and the MD5 of the installed package file. That package hash is cached in preferences
 * and compared with the stored value to flag a repackaged install through SdkAgent.
 */
package com.valrovan.sdk.util;

import android.content.Context;

import com.valrovan.official.oaid.MiitHelper;
import com.valrovan.sdk.agent.SdkAgent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AndroidUtil {

    private static final String TAG = "AndroidUtil";

    private static final String SOURCE_FILE = "fusion_source";
    private static final String SOURCE_MD5_KEY = "source_md5";

    /**
     * 获取OAID，结果通过updater回调
     */
    public static void getOaid(Context context, MiitHelper.AppIdsUpdater updater) {
        new MiitHelper(updater).getDeviceIds(context);
    }

    /**
     * 安装包的MD5。compute为false时取保存的值，没有保存过才计算；为true时重新计算。
     * 算出的值与保存的不同（首次运行或安装包变了）时保存它，并记为重新打包
     */
    public static String getSourceMd5(Context context, boolean compute) {
        PreferencesHelper helper = new PreferencesHelper(context, SOURCE_FILE);
        String saved = helper.getString(SOURCE_MD5_KEY, "");
        // Example: with compute false and a stored hash, the hash is returned without reading the
        // package; an empty stored value forces the computation.
        if (!compute && !StringUtils.isEmpty(saved)) {
            return saved;
        }
        String md5 = "";
        try (InputStream in = new FileInputStream(context.getPackageCodePath())) {
            md5 = md5(in);
        } catch (IOException e) {
            LogUtil.e(TAG, "getSourceMd5: " + e);
        }
        // This also runs on the first successful computation, because the stored value was empty
        // until then.
        if (!md5.equals(saved)) {
            helper.setString(SOURCE_MD5_KEY, md5);
            SdkAgent.setRepackage(true);
        }
        return md5;
    }

    public static String md5(InputStream in) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wrapped so that callers deal with a single checked exception type.
            throw new IOException(e);
        }
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            digest.update(buf, 0, n);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte becomes two lowercase hex digits, so the 16-byte digest yields a
            // 32-character string.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
