/*
 * Provides two independent tools: salted PBKDF2 password hashes kept as a colon-separated string,
 * and password-based AES/CBC encryption whose output bundles ciphertext, salt and IV into one
 * "]"-separated string. hashPassword and verifyHash share pbkdf2 and the hex helpers, and
 * verifyHash reads the iteration count and hash length back from the stored string. encrypt and
 * decrypt share deriveKey and the Base64 helpers, and decrypt rebuilds the key from the salt
 * carried in the composite. Each public method catches its own failures and returns null or false
 * instead of throwing.
 */
package com.aldevex.security.util;

import android.util.Base64;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

/**
 * {@link CryptoUtils} utility methods for password hash/verify and encrypt/decrypt.
 *
 */
public class CryptoUtils {

    // Result format: iterations:hex(salt):hex(hash)
    public static String hashPassword(final String password) {
        // Stays null if hashing fails, so callers receive null rather than an exception.
        String encodedPassword = null;
        try {
            final SecureRandom random = new SecureRandom();
            final byte[] salt = new byte[24];
            random.nextBytes(salt);
            // 24-byte salt and 24-byte hash at 100000 iterations. The count is written into the
            // result so verifyHash can read it back. The output is "100000:" followed by two
            // 48-character hex strings.
            final byte[] hash = pbkdf2(password, salt, 100000, 24);
            encodedPassword = 100000 + ":" + toHex(salt) + ":" + toHex(hash);
        } catch (final Exception e) {
            Timber.e(e, "Unable to create hash");
        }
        return encodedPassword;
    }

    public static boolean verifyHash(final String password, final String storedPassword) {
        try {
            // Expects "iterations:hexSalt:hexHash"; a null string, fewer than three parts, a
            // non-numeric count or bad hex all throw and end in the catch, which returns false.
            final String[] parts = storedPassword.split(":");
            final int iterations = Integer.parseInt(parts[0]);
            final byte[] salt = hexToBytes(parts[1]);
            final byte[] hash = hexToBytes(parts[2]);
            // The stored count and the stored hash length are reused, so a hash made with other
            // parameters still verifies as long as it follows the same format.
            final byte[] testHash = pbkdf2(password, salt, iterations, hash.length);
            return constantTimeEquals(hash, testHash);
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * NO_WRAP keeps the output on one line, and the Base64 alphabet has no "]", so the encrypt
     * composite splits on that character without ambiguity; null input gives null.
     */
    private static String encodeBase64(final byte[] bytes) {
        String encodedBytes = null;
        if (bytes != null) {
            encodedBytes = Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
        return encodedBytes;
    }

    private static byte[] decodeBase64(final String base64EncryptedString) {
        byte[] bytes = null;
        if (base64EncryptedString != null) {
            bytes = Base64.decode(base64EncryptedString, Base64.NO_WRAP);
        }
        return bytes;
    }

    /**
     * Reads two hex digits per byte: "0aff" gives 0x0A and 0xFF (stored as -1). An odd trailing
     * digit is ignored, and a non-hex pair throws NumberFormatException.
     */
    private static byte[] hexToBytes(final String hex) {
        final int l = hex.length() / 2;
        final byte[] data = new byte[l];
        for (int i = 0; i < l; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    private static String toHex(final byte[] array) {
        // Signum 1 reads the bytes as an unsigned magnitude, so high bytes never add a minus sign,
        // but leading zero bytes drop out of the hex text.
        final BigInteger bi = new BigInteger(1, array);
        final String hex = bi.toString(16);
        // Pads back to two digits per byte: {0x00, 0x0F} prints as "f", padding is 3, and "%03d"
        // of 0 prefixes "000" to give "000f".
        final int paddingLength = (array.length * 2) - hex.length();
        if (paddingLength > 0) {
            return String.format("%0" + paddingLength + "d", 0) + hex;
        } else {
            return hex;
        }
    }

    private static byte[] pbkdf2(final String password, final byte[] salt,
                                 final int iterations, final int bytes)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The key length is given in bits, so a 24-byte request asks for 192 bits.
        final PBEKeySpec spec = new PBEKeySpec(password.toCharArray(),
                salt, iterations, bytes * 8);
        final SecretKeyFactory skf = SecretKeyFactory
                .getInstance("PBKDF2WithHmacSHA1");
        return skf.generateSecret(spec).getEncoded();
    }

    /**
     * Turns the password into a 256-bit AES key with PBKDF2-HMAC-SHA1 at 1000 rounds; the same
     * salt and password always give the same key, which is what lets decrypt recreate it.
     */
    private static SecretKey deriveKey(final byte[] salt, final String keymat)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        final int keysize = 256;
        final int iterations = 1000;

        final PBEKeySpec spec = new PBEKeySpec(
                keymat.toCharArray(),
                salt,
                iterations,
                keysize);

        final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        final byte[] key = factory.generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    private static boolean constantTimeEquals(final byte[] a, final byte[] b) {
        // Unequal lengths already make diff non-zero (24 ^ 23 = 15). The loop then covers the
        // shorter array without returning early, so its running time does not depend on where the
        // first mismatch lies.
        int diff = a.length ^ b.length;
        for (int i = 0; i < a.length && i < b.length; i++) {
            diff |= a[i] ^ b[i];
        }
        return diff == 0;
    }

    /**
     * A fresh 32-byte salt and IV are drawn on every call, so encrypting the same text twice gives
     * different composites; any failure returns null.
     */
    public static String encrypt(final String text, final String password) {
        String base64Iv = null;
        String base64Salt = null;
        String base64EncryptedString = null;
        String compositeValue = null;

        try {
            //  1. random salt
            final SecureRandom random = new SecureRandom();
            final byte[] saltBytes = new byte[32];
            random.nextBytes(saltBytes);

            //  2. key generation
            final SecretKey key = deriveKey(saltBytes, password);

            //  3. create cipher
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            //  4. create random iv
            final byte[] ivBytes = new byte[cipher.getBlockSize()];
            random.nextBytes(ivBytes);
            final IvParameterSpec iv = new IvParameterSpec(ivBytes);

            //  5. encrypt
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // UTF-8 here must match the decoding in decrypt.
            final byte[] encryptedBytes = cipher.doFinal(text.getBytes("UTF-8"));

            //  6. construct composite
            base64EncryptedString = encodeBase64(encryptedBytes);
            base64Iv = encodeBase64(ivBytes);
            base64Salt = encodeBase64(saltBytes);

            // Prepare composite
            compositeValue = base64EncryptedString + "]" + base64Salt + "]" + base64Iv;
        } catch (final Exception e) {
            Timber.e(e, "Unable to encrypt");
        }
        return compositeValue;
    }

    public static String decrypt(final String text, final String encryptedPassword) {
        String decryptedValue = null;
        try {
            // composite: base64(encrypted)]base64(salt)]base64(iv)
            final String[] parts = text.split("]");
            // Any other number of parts returns null without trying to decrypt.
            if (parts.length == 3) {
                final byte[] textBytes = decodeBase64(parts[0]);
                final byte[] encodedSaltBytes = decodeBase64(parts[1]);
                final byte[] ivBytes = decodeBase64(parts[2]);
                // A wrong password derives a different key; when doFinal then rejects the padding,
                // the exception is caught and null is returned.
                final SecretKey key = deriveKey(encodedSaltBytes, encryptedPassword);
                final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));
                final byte[] bytes = cipher.doFinal(textBytes);
                decryptedValue = new String(bytes, "UTF-8");
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return decryptedValue;
    }
}
