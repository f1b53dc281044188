/*
 * Builds a signature by MD5-hashing uid, payKey and a fixed salt, and returns it as lowercase hex.
 */
package com.beltaren.gp.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Signer {
    public static String md5Sign(String uid, String payKey) {
        // uid is followed directly by payKey, then "&", the salt and a trailing "&"; the leading
        // and trailing empty strings add nothing.
        String payData = "" + uid + payKey + "&" + "YOUR_PAY_SIGN_SALT" + "&" + "";
        String md5String = new String();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            md.update(payData.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Bytes are signed, so -1 becomes 255 here; values under 16 get a leading zero, so
                // each byte gives two hex digits and the result has 32 characters.
                if (i < 0) i += 256;
                if (i < 16) buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            md5String = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Stays empty if MD5 is unavailable.
        return md5String;
    }
}
