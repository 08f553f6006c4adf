/*
 * Encrypts and decrypts strings with AES in CBC mode under a key derived from the seed and the
 * app, and pads short text keys to 16 characters. encrypt puts a random IV in front, so equal
 * plain texts give different results. decrypt splits that IV off again, so the two work only as a
 * pair with the same Context package and seed.
 */
package com.linecorp.game.commons.android;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 encryption of values stored on the device. The key is made from the seed and the
 * application's package name, so a value encrypted by one app and seed decrypts only with the
 * same pair. Results are Base64 text of a random IV followed by the cipher text.
 */
public final class AES128 {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private AES128() {
    }

    /**
     * Encrypts plain with a fresh random IV, which is kept in front of the cipher text.
     */
    public static String encrypt(Context context, int seed, String plain) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(context, seed), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(UTF_8));
        // The layout is IV then cipher text. For example, 5 bytes of UTF-8 pad to one 16-byte
        // block, so out is 32 bytes and the Base64 text is 44 characters.
        byte[] out = new byte[IV_LENGTH + body.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(Context context, int seed, String encrypted) throws Exception {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        // A valid value is the 16-byte IV plus at least one padded block, so input of 16 bytes or
        // fewer cannot be one.
        if (in.length <= IV_LENGTH) {
            throw new IllegalArgumentException("not an AES128 value");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(context, seed), new IvParameterSpec(in, 0, IV_LENGTH));
        // A wrong seed or package gives a wrong key, which typically shows up as a padding failure
        // thrown by doFinal.
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF_8);
    }

    /**
     * Makes a 16-character key from key: its first 16 characters, or key repeated until 16
     * characters are filled. An empty key throws ArithmeticException.
     */
    public static String generate16ByteKey(String key) {
        if (key.length() >= 16) {
            return key.substring(0, 16);
        }
        StringBuilder keyb = new StringBuilder();
        // For example, with key "abcde", 16/5 = 3 copies give 15 characters, then 16%5 = 1 more
        // character makes "abcdeabcdeabcdea".
        for (int i = 0; i < 16 / key.length(); i++) {
            keyb.append(key);
        }
        keyb.append(key, 0, 16 % key.length());
        return keyb.toString();
    }

    /**
     * The key is the first 16 bytes of the SHA-256 digest of "seed:packageName", so every
     * character of the package name counts.
     */
    private static SecretKeySpec key(Context context, int seed) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((seed + ":" + context.getPackageName()).getBytes(UTF_8));
        // SHA-256 yields 32 bytes; only the first 16 are used, which gives an AES-128 key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
