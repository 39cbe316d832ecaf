/*
 * Encrypts and decrypts strings with AES in CBC mode, carrying the ciphertext as single-line
 * Base64 text. getKey and getIv build the byte arrays that callers pass to encrypt and decrypt,
 * and both come only from the application id, so every call in one build uses the same key and IV
 * pair. Failures are logged and returned as null rather than thrown, except a missing SHA-256
 * digest, which becomes an IllegalStateException.
 */
package jp.teldenia.android.namidensetsu.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.teldenia.android.namidensetsu.BuildConfig;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * Encrypts values stored in the database (AES/CBC/PKCS5Padding, Base64 text). The key and IV are
 * derived from the application id: key = SHA-256(application id), IV = the first 16 bytes of
 * SHA-256(key).
 */
public class CryptUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String ALGORITHM = "AES";
    private static final int IV_LENGTH = 16;

    /**
     * @return 256 bit の鍵
     */
    public static byte[] getKey() {
        return sha256(BuildConfig.APPLICATION_ID.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return 128 bit の初期化ベクトル
     */
    public static byte[] getIv() {
        // SHA-256 gives 32 bytes, and copyOf keeps bytes 0 to 15, which is the 16-byte AES block
        // size that CBC requires of its IV.
        return Arrays.copyOf(sha256(getKey()), IV_LENGTH);
    }

    /**
     * @return 暗号化して Base64 にした文字列。失敗したら null
     */
    public static String encrypt(String text, byte[] key, byte[] iv) {
        // Null gives null, but an empty string is still encrypted, because PKCS5 padding turns it
        // into one full 16-byte block.
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, ALGORITHM), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the text on one line with no trailing newline. decrypt decodes with
            // the same flag.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            DebugDevelopment.printStackTrace(e);
            return null;
        }
    }

    /**
     * @return encrypt の結果を復号した文字列。null や壊れた値なら null
     */
    public static String decrypt(String encryptedText, byte[] key, byte[] iv) {
        // Text that encrypt produced is never empty, because padding adds at least one block. So
        // an empty input can only mean that there is no stored value.
        if (OtherUtil.isEmptyString(encryptedText)) {
            return null;
        }
        try {
            byte[] encrypted = Base64.decode(encryptedText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, ALGORITHM), new IvParameterSpec(iv));
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            DebugDevelopment.printStackTrace(e);
            return null;
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is rethrown as an unchecked
            // exception rather than passed on as null.
            throw new IllegalStateException(e);
        }
    }
}
