/*
 * Decides whether fingerprint authentication can be used and manages an AES key in the Android
 * keystore under the fixed alias "HS_FINGER_PRINT_KEY", a key that requires user authentication.
 * getFingerprintManager is the common gate: it yields a manager only on API 23 or later, with the
 * USE_FINGERPRINT permission, detected hardware and enrolled fingerprints. Both availability
 * checks and token building go through it. createFingerprintKey writes the key under the alias and
 * createFingerprintCipher reads it back by that alias, so the key must exist before a cipher can
 * be initialised.
 */
package com.aldevex.security.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.core.content.ContextCompat;

import com.aldevex.BaseApplication;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerprintHelper {

    /**
     * getFingerprintManager already demands enrolled fingerprints, so the result is true exactly
     * when it returns a manager.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean hasFingerprint(Context context, boolean mustHaveEnrolledFingerprint) {
        if (context == null) {
            return false;
        }

        final FingerprintManager fingerprintManager = getFingerprintManager(context);

        if (fingerprintManager == null) {
            return false;
        }

        if (mustHaveEnrolledFingerprint && !fingerprintManager.hasEnrolledFingerprints()) {
            return false;
        }

        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static FingerprintManager getFingerprintManager(Context context) {
        FingerprintManager fingerprintManager = null;
        // The version check comes first because FingerprintManager exists only from API 23;
        // without the permission the service is never requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasFingerprintPermission(context)) {
            fingerprintManager =
                    (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            // Hardware and enrolment are checked here, so a non-null return already implies both.
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()
                    || !fingerprintManager.hasEnrolledFingerprints()) {
                fingerprintManager = null;
            }
        }
        return fingerprintManager;
    }

    /**
     * Each call generates a key under the same alias; the key allows encrypt and decrypt with CBC
     * and PKCS7 padding and is usable only after the user authenticates.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static SecretKey createFingerprintKey() throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        KeyGenerator keyGenerator = getKeyGenerator();

        keyGenerator.init(new KeyGenParameterSpec.Builder(
                "HS_FINGER_PRINT_KEY",
                KeyProperties.PURPOSE_ENCRYPT |
                        KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(
                        KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());

        return keyGenerator.generateKey();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static KeyGenerator getKeyGenerator() throws NoSuchProviderException, NoSuchAlgorithmException {
        // The "AndroidKeyStore" provider keeps the generated key inside the system keystore.
        return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
    }

    public static KeyStore getKeyStore() throws KeyStoreException {
        return KeyStore.getInstance("AndroidKeyStore");
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static String getFingerprintToken() {
        // Uses the application instance as the context, so callers need not pass one.
        return buildFingerprintToken(BaseApplication.requireInstance());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static String buildFingerprintToken(Context context) {
        String fingerprintToken = null;
        // Building a token generates a new keystore key as a side effect; when no usable manager
        // exists, no key is created and null is returned.
        if (getFingerprintManager(context) != null) {
            try {
                SecretKey key = createFingerprintKey();
                // hashPassword draws a new random salt, so two calls give different tokens, and
                // comparing tokens needs CryptoUtils.verifyHash rather than string equality.
                fingerprintToken = CryptoUtils.hashPassword(key.toString());
            } catch (Exception e) {
                // Any key-generation failure is reported as a null token.
                fingerprintToken = null;
            }
        }
        return fingerprintToken;
    }

    private static boolean hasFingerprintPermission(Context context) {
        int privilege =
                ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT);

        // True only when USE_FINGERPRINT is granted.
        if (privilege == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isFingerprintAvailable() {
        return hasFingerprint(BaseApplication.requireInstance(), true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static Cipher createFingerprintCipher() throws NoSuchPaddingException, NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException, UnrecoverableKeyException, InvalidKeyException {
        // The transformation is built from the same constants used in createFingerprintKey, so it
        // matches the modes and padding the key allows.
        Cipher cipher = Cipher.getInstance(
                String.format("%s/%s/%s", KeyProperties.KEY_ALGORITHM_AES,
                        KeyProperties.BLOCK_MODE_CBC,
                        KeyProperties.ENCRYPTION_PADDING_PKCS7));

        try{
            KeyStore keyStore = getKeyStore();
            // Keystore contents must be loaded before getKey, and AndroidKeyStore takes a null
            // parameter here.
            keyStore.load(null);
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey)keyStore.getKey("HS_FINGER_PRINT_KEY", null));
        } catch (KeyPermanentlyInvalidatedException _e) {
            // A key the system has invalidated, for example after the enrolled fingerprints
            // change, yields null, so callers must check for it; other keystore or key errors
            // still propagate.
            return null;
        }
        return cipher;
    }

}
