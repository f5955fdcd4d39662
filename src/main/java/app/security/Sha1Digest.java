/*
 * Computes the SHA-1 of a string's default-charset bytes and renders the 20-byte digest as 40
 * lowercase hex characters.
 */
package app.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha1Digest {

    public static String sha1Hex(String text) {

        byte[] content = text.getBytes();
        MessageDigest algorithm = null;
        try {
            algorithm = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return toHex(algorithm.digest(content));
    }

    public static String toHex(byte[] bytes) {
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1. For
            // example, byte 0x0a gives 266, then "10a", then "0a".
            hex += Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        return hex;
    }
}
