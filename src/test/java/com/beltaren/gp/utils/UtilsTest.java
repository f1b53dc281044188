/*
 * Checks small helpers: AesCipher round-trips text, including non-ASCII characters, across
 * separate instances and gives an empty string for empty or null input; Md5Signer returns a fixed
 * lowercase hex digest; MResource resolves ids by type and name and returns 0 for unknown names.
 */
package com.beltaren.gp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void aesCipherEncryptsAndDecryptsBack() {
        AesCipher cipher = new AesCipher();
        String secret = cipher.encrypt("pässwort-123");
        assertNotEquals("pässwort-123", secret);
        // A fresh instance decrypts what another one encrypted, so nothing per instance is needed
        // to read a stored value.
        assertEquals("pässwort-123", new AesCipher().decrypt(secret));
        assertEquals("", cipher.encrypt(""));
        assertEquals("", cipher.decrypt(null));
    }

    @Test
    public void md5SignHashesUidKeyAndSalt() {
        // MD5 of "10001" + "key42" + "&YOUR_PAY_SIGN_SALT&"
        assertEquals("d3a635adc0e5bc40b170d354c4c2b2e2", Md5Signer.md5Sign("10001", "key42"));
    }

    @Test
    public void mResourceFindsResourcesByNameAndKeepsCommittedIds() {
        Context context = RuntimeEnvironment.getApplication();
        int appName = MResource.getIdByName(context, "string", "app_name");
        // The id found by name must equal the generated R constant.
        assertEquals(com.valrovan.ahjx_yuenan.R.string.app_name, appName);
        int currency = MResource.getIdByName(context, "string", "currency_code");
        assertTrue(currency != 0);
        assertEquals("VND", context.getString(currency));
        // An unknown name gives 0 rather than an exception.
        assertEquals(0, MResource.getIdByName(context, "string", "no_such_string"));
    }
}
