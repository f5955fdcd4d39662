/*
 * Encrypts and decrypts strings with AES. The key string has its dashes removed, and the remaining
 * bytes form the raw key. encrypt returns Base64 text that decrypt accepts with the same key
 * string.
 */
package app.security;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    public static String decrypt(String text, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        Cipher c = Cipher.getInstance("AES");
        // The stripped key must be 16, 24 or 32 bytes, or init throws InvalidKeyException. For
        // example, a 36-character ASCII key with four dashes gives 32 bytes.
        byte[] encryptionKey = key.replace("-","").getBytes();
        SecretKeySpec sks = new SecretKeySpec(encryptionKey, "AES");
        c.init(Cipher.DECRYPT_MODE, sks);
        // Bytes become text with the platform default charset, matching the getBytes call in
        // encrypt.
        return new String(c.doFinal(Base64.decode(text, Base64.DEFAULT)));
    }

    public static String encrypt(String plainText, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.ENCRYPT_MODE, makeKey(key));
        byte[] encodedBytes = c.doFinal(plainText.getBytes());
        return new String(android.util.Base64.encode(encodedBytes, Base64.DEFAULT));
    }

    private static Key makeKey(String key) {
        String rawData = key.replace("-", "");
        return new SecretKeySpec(rawData.getBytes(), "AES");
    }
}
