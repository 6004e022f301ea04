/*
 * encrypt and decrypt each build a new Cipher through cipher(), so no cipher state is shared
 * between calls, and the same key string must be given to both.
 */
package talnelor.passmax;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

// Encrypts one line of db.psmx: AES in ECB mode over the UTF-8 text padded with zero bytes,
// keyed by the SHA-256 of the key string, written as upper-case hex.
public class CryptoUtil {

    private static final int BLOCK = 16;

    public static String encrypt(String key, String text) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // Rounds the length up to a multiple of 16 with zero bytes, because NoPadding needs whole
        // blocks: 5 bytes become 16, 16 stay 16, and 17 become 32.
        data = Arrays.copyOf(data, (data.length + BLOCK - 1) / BLOCK * BLOCK);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
        StringBuilder hex = new StringBuilder();
        // Writes two hex digits per byte, so a 16-byte block becomes 32 characters.
        for (byte b : encrypted) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    public static String decrypt(String key, String text) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Expects the even-length hex that encrypt writes: a non-hex pair throws
        // NumberFormatException, and a byte count that is not a multiple of 16 fails in doFinal.
        byte[] encrypted = new byte[text.length() / 2];
        for (int i = 0; i < encrypted.length; i++) {
            encrypted[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted);
        int length = data.length;
        while (length > 0 && data[length - 1] == 0) length--;
        return new String(data, 0, length, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        // SHA-256 yields 32 bytes, so the key is always AES-256 whatever the key string's length.
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
