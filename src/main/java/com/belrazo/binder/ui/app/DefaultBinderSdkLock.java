/*
 * Stores database passwords encrypted with AES/CBC/PKCS7 in a private SharedPreferences file named
 * "isdk_lock", with one entry per key name. The constructor picks the lock module used for new
 * writes: the Android Keystore on API 23 and up when it loads, otherwise a key derived from the
 * package name. Each stored value records the writing module's id (a), the Base64 IV (b) and the
 * Base64 ciphertext (c). Reads and removals rebuild the module from that recorded id. Any failed
 * step ends the operation early with an empty string or false.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Base64;

import com.belrazo.isdk.core.MxBinderSDKDB;
import com.belrazo.util.Log;

import java.security.KeyStore;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK implementation of {@link MxBinderSDKDB}. It can cipher (encrypted)/decipher (decrypted) the data via differ
 * locker (LockModule) according the mechanism of Android version.
 *
 * For Android SDK version large than or equal to 23 (M. Marshmallow), use android key store to cipher (encrypted) /
 * decipher (decrypted) the data.
 *
 * For other Android version less than 23 (M), or if the key store is not available, the package name is used to
 * generate the secret key.
 */
public class DefaultBinderSdkLock implements MxBinderSDKDB {

    private static final String TAG = DefaultBinderSdkLock.class.getSimpleName();

    private final Context context;
    private final SharedPreferences prefs;
    private final LockModule lockModule;

    /**
     * Source of the AES key for one key name; getModeId is the id written as field a, and
     * getLockModule maps that id back to a new module instance.
     */
    private interface LockModule {

        /**
         * String id of current LockModule
         *
         * @return the module id
         */
        String getModeId();

        /**
         * Get secret key
         *
         * @param alias the key alias
         * @return null if not secret key found. Or else will return SecretKey.
         */
        SecretKey getSecretKey(String alias);

        /**
         * Remove key according alias.
         *
         * @param alias the key alias
         * @return true if removed; or false
         */
        boolean removeKey(String alias);
    }

    /**
     * Derives a fixed key from the package name and alias, so nothing is stored and the same
     * inputs always give the same key.
     */
    private static class PackageLockModule implements LockModule {

        private final String packageName;

        PackageLockModule(Context ctx) {
            packageName = ctx.getPackageName();
        }

        @Override
        public String getModeId() {
            return "100";
        }

        @Override
        public SecretKey getSecretKey(String alias) {
            // The string is doubled until it has at least 16 characters, then cut to 16 and turned
            // into bytes with the platform default charset. Example: package "a.b" with alias "k"
            // gives "a.bk" (4 characters), then 8, then 16, all of which are kept.
            String key = packageName + alias;
            while (key.length() < 16) {
                key += key;
            }
            return new SecretKeySpec(key.substring(0, 16).getBytes(), "AES");
        }

        @Override
        public boolean removeKey(String alias) {
            // This module keeps no key material, so removal has nothing to delete and reports
            // success.
            return true;
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private static class KeyStoreLockModule implements LockModule {

        private final KeyStore keyStore;

        /**
         * load(null) must run before the AndroidKeyStore can be queried; an exception here reaches
         * the caller, which then falls back or returns null.
         */
        KeyStoreLockModule() throws Exception {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        }

        /**
         * Generate secret key
         *
         * @param alias the key alias
         * @return the generated key, or null on failure
         */
        private SecretKey generateKey(String alias) {
            SecretKey secretKey = null;
            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                // The key is limited to encrypt and decrypt with CBC and PKCS7 padding, matching
                // the "AES/CBC/PKCS7Padding" transformation used by the get and set methods.
                keyGenerator.init(new KeyGenParameterSpec.Builder(
                        alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
                secretKey = keyGenerator.generateKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return secretKey;
        }

        @Override
        public SecretKey getSecretKey(String alias) {
            SecretKey secretKey = null;
            try {
                // The cast throws if the alias holds a non-secret entry; that is caught like a
                // failed lookup and leads to key generation below.
                KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null);
                if (entry != null) {
                    secretKey = entry.getSecretKey();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // No stored key: generate a new one.
            if (secretKey == null) {
                secretKey = generateKey(alias);
            }
            return secretKey;
        }

        @Override
        public boolean removeKey(String alias) {
            try {
                keyStore.deleteEntry(alias);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public String getModeId() {
            return "200";
        }
    }

    public DefaultBinderSdkLock(Context ctx) {
        context = ctx;
        prefs = ctx.getSharedPreferences("isdk_lock", Context.MODE_PRIVATE);
        LockModule lockModule = null;
        // The keystore is tried only on API 23 and up; if loading it throws, the package-derived
        // module is used, so lockModule is never null once the constructor finishes.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                lockModule = new KeyStoreLockModule();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        if (lockModule == null)
            lockModule = new PackageLockModule(context);

        this.lockModule = lockModule;
    }

    /**
     * Splits on commas, then on '='; pieces that do not split into exactly two parts are dropped.
     * Example: "a=200,b=xyz,c=abc," gives three pairs, because String.split discards the trailing
     * empty piece. Null or empty input gives an empty map.
     */
    private static Map<String, String> parseParams(@Nullable String raw) {
        Map<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(raw)) {
            String[] parts = raw.split(",");
            if (parts.length != 0) {
                for (String part : parts) {
                    String[] subParts = part.split("=");
                    if (subParts.length == 2)
                        params.put(subParts[0], subParts[1]);
                }
            }
        }

        return params;
    }

    /**
     * Every pair is written as key=value followed by a comma, including the last; ArrayMap
     * iteration order need not match insertion order, and parseParams does not depend on it.
     */
    private static String serializeParams(@NonNull Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (String key : params.keySet()) {
            builder.append(key).append("=").append(params.get(key)).append(",");
        }
        return builder.toString();
    }

    /**
     * Rebuilds the module named by a stored id. It returns null for a null or unknown id, for
     * "200" below API 23, and when loading the keystore fails.
     */
    private LockModule getLockModule(@Nullable String modeId) {
        LockModule lockModule = null;
        if ("100".equals(modeId)) {
            try {
                lockModule = new PackageLockModule(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("200".equals(modeId) && Build.VERSION.SDK_INT >= 23) {
            try {
                lockModule = new KeyStoreLockModule();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return lockModule;
    }

    /**
     * NO_PADDING keeps '=' out of the encoded text and NO_WRAP keeps out line breaks, and the
     * Base64 alphabet has no comma, so the values survive the comma and '=' splitting in
     * parseParams.
     */
    private static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Must use the same flags as toBase64 to decode the stored IV and ciphertext.
     */
    private static byte[] fromBase64(String data) {
        return Base64.decode(data, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Override
    public String GetDBPassFromKeyChain(String keyName) {
        // Starts as the empty string, which is returned unchanged when any check breaks out of the
        // do-while(false) block or decryption throws.
        String plainText = "";
        do {
            if (TextUtils.isEmpty(keyName)) {
                Log.d(TAG, "get cipher(alias={}) failed: empty key.", keyName);
                break;
            }

            String ciphertext = prefs.getString(keyName, null);
            if (TextUtils.isEmpty(ciphertext)) {
                Log.d(TAG, "get cipher(alias={}) failed: no cipher stored.", keyName);
                break;
            }

            Map<String, String> cipherParams = parseParams(ciphertext);
            // Uses the module recorded with the value, not this.lockModule, so the key source that
            // encrypted the value is the one used to decrypt it.
            LockModule lockModule = getLockModule(cipherParams.get("a"));
            if (lockModule == null) {
                Log.d(TAG, "get cipher(alias={}) failed: no module to decryption.", keyName);
                break;
            }

            String iv = cipherParams.get("b");
            if (TextUtils.isEmpty(iv)) {
                Log.d(TAG, "get cipher(alias={}) failed: empty iv stored.", keyName);
                break;
            }
            String value = cipherParams.get("c");
            if (TextUtils.isEmpty(value)) {
                Log.d(TAG, "get cipher(alias={}) failed: empty value stored.", keyName);
                break;
            }

            // With the keystore module, a missing alias makes getSecretKey generate a fresh key;
            // decryption with that key throws, and the result stays empty.
            SecretKey secretKey = lockModule.getSecretKey(keyName);
            if (secretKey == null) {
                Log.d(TAG, "get cipher(alias={}) failed: empty secret key.", keyName);
                break;
            }

            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                // The IV must be the one saved at encryption time, because CBC decryption with a
                // different IV does not give back the original bytes.
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(fromBase64(iv)));
                byte[] ret = cipher.doFinal(fromBase64(value));
                plainText = new String(ret, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);

        // Logs only whether a value was found, never the plaintext.
        Log.d(TAG, "GetDBPassFromKeyChain(alias={}): found={}", keyName, !TextUtils.isEmpty(plainText));
        return plainText;
    }

    @Override
    public boolean SetDBPassToKeyChain(String keyName, String password) {
        boolean ret = false;
        do {
            // Empty passwords are rejected; keyName itself is not checked here.
            if (TextUtils.isEmpty(password)) {
                break;
            }

            // New values always use the module chosen in the constructor, whichever module wrote
            // an earlier value under this key name.
            SecretKey secretKey = lockModule.getSecretKey(keyName);
            if (secretKey == null) {
                break;
            }

            Map<String, String> cipherParams = new ArrayMap<>();
            // a = lock module id
            cipherParams.put("a", lockModule.getModeId());

            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                // No IV is passed, so the cipher creates one during init; it must be read with
                // getIV after init and saved, because decryption needs it.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                // b = IV
                cipherParams.put("b", toBase64(cipher.getIV()));

                // c = Value
                byte[] cipherValue = cipher.doFinal(password.getBytes("UTF-8"));
                cipherParams.put("c", toBase64(cipherValue));

                // apply writes to disk asynchronously, so true is returned once the in-memory
                // preferences are updated, before the disk write finishes.
                prefs.edit()
                        .putString(keyName, serializeParams(cipherParams))
                        .apply();
                ret = true;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        } while (false);

        Log.d(TAG, "SetDBPassToKeyChain(alias={}): {}", keyName, ret);
        return ret;
    }

    @Override
    public boolean RemoveDBPassFromKeyChain(String keyName) {
        boolean ret = false;
        do {
            if (TextUtils.isEmpty(keyName)) {
                Log.d(TAG, "get cipher(alias={}) failed: empty key.", keyName);
                break;
            }

            // A missing entry parses to an empty map with no "a", so removal stops with false and
            // nothing is deleted.
            Map<String, String> cipherParams = parseParams(prefs.getString(keyName, null));
            LockModule lockModule = getLockModule(cipherParams.get("a"));
            if (lockModule == null) {
                Log.d(TAG, "get cipher(alias={}) failed: no module to decryption.", keyName);
                break;
            }

            // The preference entry is removed before the key; the return value reflects only
            // removeKey, so false can still mean the stored value is gone.
            prefs.edit().remove(keyName).apply();
            ret = lockModule.removeKey(keyName);
        } while (false);

        Log.d(TAG, "RemoveDBPassFromKeyChain(alias={}): {}", keyName, ret);
        return ret;
    }
}
