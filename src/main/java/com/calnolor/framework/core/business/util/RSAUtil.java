package com.calnolor.framework.core.business.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts login and registration fields with the server's RSA public key.
 */
public class RSAUtil {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCb7zgnLGWTRfNvWYkhwlGc4iGZfsi1N0A66EVNMpZYAxrD1yTfdeWqa07b4d8sp+etyv61LHW9M64iw+finbliyf+KxcJegvId4zIAuddevYashZPTO2DmxDlHsyJyRrKZkOCB5RBw64WVR29iLSXYCftONW5lg7g3aYPDZQnDxQIDAQAB";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * RSA/ECB/PKCS1Padding over the UTF-8 bytes, Base64 without line breaks. With the 1024-bit
     * key the input may be at most 117 bytes.
     */
    public static String encrypt(String data) {
        try {
            // The key is decoded and parsed again on every call.
            byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            // PKCS#1 padding is random, so encrypting the same text twice gives different output;
            // the server can only decrypt it, not compare it.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(data.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure, including input longer than the key allows, becomes an unchecked
            // IllegalStateException.
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }
}
