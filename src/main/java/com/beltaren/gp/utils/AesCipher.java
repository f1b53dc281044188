/*
 * Encrypts and decrypts strings with AES in CBC mode, producing and accepting Base64 text. The
 * constructor derives a 32-byte key from the SHA-256 digest of a fixed passphrase. It builds one
 * cipher and one IV that both directions reuse, and the cipher is re-initialised before each call.
 * Encryption reports failure as an empty string, while decryption passes any exception to the
 * caller unchecked.
 */
package com.beltaren.gp.utils;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private Cipher cipher;
    private SecretKeySpec keySpec;
    private AlgorithmParameterSpec ivSpec;

    public AesCipher() {

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update("YOUR_AES_PASSPHRASE".getBytes("utf-8"));
            // SHA-256 gives exactly 32 bytes, so the copy takes the whole digest and the key is
            // AES-256.
            byte[] keyBytes = new byte[32];
            System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);

            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            keySpec = new SecretKeySpec(keyBytes, "AES");

            ivSpec = createIv();


        } catch (Exception e) {
            // On failure the fields stay null, so later encrypt calls return an empty string and
            // decrypt calls throw.
            e.printStackTrace();
        }
    }

    /**
     * Returns a new IvParameterSpec with the same fixed 16 bytes on every call; decrypt recovers
     * only text encrypted with this same IV and key.
     */
    public AlgorithmParameterSpec createIv() {
        final byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return new IvParameterSpec(iv);
    }

    public String encrypt(String str) {

        String encryptedTxt = "";

        // Null and empty input both give an empty string without touching the cipher.
        if (null == str || "".equals(str)) return encryptedTxt;

        try {

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));
            // Base64.DEFAULT inserts line breaks into long output and ends it with a newline;
            // decode accepts them back.
            encryptedTxt = new String(android.util.Base64.encode(encrypted, android.util.Base64.DEFAULT), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedTxt;
    }

    public String decrypt(String str) {

        String decryptedTxt = "";

        if (null == str || "".equals(str)) return decryptedTxt;

        try {

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = android.util.Base64.decode(str, android.util.Base64.DEFAULT);
            byte[] original = cipher.doFinal(encrypted);

            decryptedTxt = new String(original, "UTF-8");


        } catch (Exception e) {
            // Unlike encrypt, any failure here, such as bad padding or malformed Base64, reaches
            // the caller.
            throw AesCipher.<RuntimeException>rethrowUnchecked(e);
        }
        return decryptedTxt;
    }

    // Lets checked exceptions propagate to the caller without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
