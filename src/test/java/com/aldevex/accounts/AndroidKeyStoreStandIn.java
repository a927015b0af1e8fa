// Stands in for the device's Android Keystore (provider "AndroidKeyStore"), which the JVM under Robolectric lacks: AES keys made by alias, kept in memory.
package com.aldevex.accounts;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The provider is registered under the name AndroidKeyStore, so KeyStore and KeyGenerator lookups
 * for that provider reach the nested classes.
 */
public final class AndroidKeyStoreStandIn extends Provider {
    /**
     * Generator and Store share this map and guard it by locking on it; it is static, so keys
     * outlive a test and stay for the rest of the JVM.
     */
    private static final Map<String, SecretKey> KEYS = new HashMap<>();

    private AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android Keystore");
        // The JCA creates these classes by name through reflection, which is why they are public
        // static nested classes with no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
        // The keystore's ciphers take PKCS7 padding, as BouncyCastle's AES does.
        put("Cipher.AES", "org.bouncycastle.jcajce.provider.symmetric.AES$ECB");
    }

    /** Makes the stand-in the first provider, once. */
    public static void install() {
        // The name check makes repeated calls do nothing, so only the first install takes effect.
        if (Security.getProvider("AndroidKeyStore") == null) {
            // Position 1 is the most preferred, so an AES request that names no provider reaches
            // this one first.
            Security.insertProviderAt(new AndroidKeyStoreStandIn(), 1);
        }
    }

    public static final class Generator extends KeyGeneratorSpi {
        /**
         * This is null until the spec-taking engineInit sets it; the other two init forms leave it
         * unchanged.
         */
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Any spec other than KeyGenParameterSpec fails here with ClassCastException.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                // SunJCE is named explicitly because this provider is installed first and also
                // offers AES, so an unnamed lookup could return this generator again.
                KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
                // The key is always 256 bits, whatever size engineInit was given.
                aes.init(256);
                SecretKey key = new SecretKeySpec(aes.generateKey().getEncoded(), "AES");
                synchronized (KEYS) {
                    // Generating again for an alias replaces its earlier key.
                    KEYS.put(alias, key);
                }
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends java.security.KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            synchronized (KEYS) {
                return KEYS.get(alias);
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return engineGetKey(alias, null) != null;
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (KEYS) {
                return Collections.enumeration(KEYS.keySet());
            }
        }

        @Override
        public int engineSize() {
            synchronized (KEYS) {
                return KEYS.size();
            }
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (KEYS) {
                KEYS.remove(alias);
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // No certificates or creation dates are kept, so these lookups return null.
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Keys enter KEYS only through Generator.
            throw new UnsupportedOperationException("Keys are made by KeyGenerator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("Keys are made by KeyGenerator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("No certificates");
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("In memory only");
        }
    }
}
