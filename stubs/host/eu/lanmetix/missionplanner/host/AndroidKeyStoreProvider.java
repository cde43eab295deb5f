package eu.lanmetix.missionplanner.host;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the device's key store ("AndroidKeyStore"), which the JVM lacks: AES keys are
 * generated from a KeyGenParameterSpec and kept in memory under their alias. Installed as a JCA
 * provider by the run's java.security settings (stubs/host/java.security).
 */
public final class AndroidKeyStoreProvider extends Provider {
    static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesKeyGenerator.class.getName());
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * Gives the time of the call, not when the key was made, unlike Android's key store.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    /**
     * Takes android.security.keystore.KeyGenParameterSpec; read by reflection, since the app's
     * Android classes come from Robolectric's own class loader.
     */
    public static final class AesKeyGenerator extends KeyGeneratorSpi {
        private String alias;
        private int keySize = 256;
        private final SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("A KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            try {
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
                keySize = (int) params.getClass().getMethod("getKeySize").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Not a KeyGenParameterSpec: " + params, e);
            }
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("A KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // With no key size set, the key is 256 bits; Android's key store defaults AES keys to
            // 128.
            byte[] bytes = new byte[(keySize > 0 ? keySize : 256) / 8];
            random.nextBytes(bytes);
            // This key's bytes can be read through getEncoded; Android's key store keys give null
            // there.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, key);
            return key;
        }
    }
}
