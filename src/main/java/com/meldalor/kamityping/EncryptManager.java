/*
 * Encrypts and decrypts strings with AES-128 in CBC mode, using a key and IV derived from a
 * password returned by the native calc(1) and a random 8-byte salt. Both encrypt and decrypt call
 * calc(1) and then deriveKeyAndIv, so a payload decrypts only with the same password string that
 * was returned when it was encrypted. The salt travels inside the Base64 payload, so decrypt can
 * rebuild the key without any stored state. One shared instance is kept in a static field and
 * created lazily through the companion.
 */
package com.meldalor.kamityping;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

public final class EncryptManager {
    /**
     * Shared instance; it stays null until getOrCreateInstance or setInstance stores one.
     */
    private static EncryptManager instance;
    public static final Companion Companion = new Companion();

    // Provides the password material from the native "calculate" library.
    public final native String calc(int index);

    static {
        // Runs once at class initialization, so the native library is loaded before any instance
        // can call calc.
        System.loadLibrary("calculate");
        System.out.println("一度呼び出されたら2度めは評価されないということなのかな？");
    }

    public static final class Companion {
        private Companion() {
        }

        public final EncryptManager getInstance() {
            return EncryptManager.instance;
        }

        public final void setInstance(EncryptManager newInstance) {
            EncryptManager.instance = newInstance;
        }

        /**
         * Creates and stores the shared instance on the first call and returns that same object
         * afterwards, unless setInstance has replaced it.
         */
        public final EncryptManager getOrCreateInstance() {
            EncryptManager instance = getInstance();
            if (instance != null) {
                return instance;
            }
            EncryptManager encryptManager = new EncryptManager();
            setInstance(encryptManager);
            return encryptManager;
        }
    }

    public static EncryptManager getOrCreateInstance() {
        return Companion.getOrCreateInstance();
    }

    public final String encrypt(String plaintext) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // An empty input returns an empty string rather than a salted payload, and decrypt does
        // the same, so an empty string round-trips to an empty string.
        if (plaintext.equals("")) {
            return "";
        }
        byte[] salt = new byte[8];
        // A fresh salt on each call means the same text encrypts to different payloads, and each
        // still decrypts because its salt is stored with it.
        new SecureRandom().nextBytes(salt);
        byte[] keyBytes = new byte[16];
        byte[] ivBytes = new byte[16];
        deriveKeyAndIv(calc(1), salt, keyBytes, ivBytes);
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        // PKCS5 padding always adds 1 to 16 bytes, so a 3-byte input gives 16 bytes of ciphertext
        // and a 16-byte input gives 32.
        byte[] encrypted = cipher.doFinal(plaintext.getBytes(Charsets.UTF_8));
        byte[] bytes = "Salted__".getBytes(Charsets.UTF_8);
        // OpenSSL-style layout: "Salted__" + salt + ciphertext, then Base64
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length + salt.length + encrypted.length);
        buffer.put(bytes);
        buffer.put(salt);
        buffer.put(encrypted);
        buffer.rewind();
        // The buffer was allocated to the exact combined length, so after the rewind every byte
        // remains and the whole payload is copied out.
        byte[] byteArray = new byte[buffer.remaining()];
        buffer.get(byteArray);
        buffer.clear();
        // Base64.DEFAULT wraps lines and adds a trailing newline. 32 bytes become 44 characters
        // plus "\n".
        byte[] encoded = Base64.encode(byteArray, Base64.DEFAULT);
        return new String(encoded, Charsets.UTF_8);
    }

    public final String decrypt(String payload) {
        try {
            if (payload.equals("")) {
                return "";
            }
            // Decoding with Base64.DEFAULT accepts the line breaks and trailing newline that
            // encrypt adds.
            byte[] decoded = Base64.decode(payload.getBytes(Charsets.UTF_8), Base64.DEFAULT);
            byte[] prefix = new byte[8];
            byte[] salt = new byte[8];
            ByteBuffer buffer = ByteBuffer.allocate(decoded.length);
            buffer.put(decoded);
            buffer.rewind();
            buffer.get(prefix);
            buffer.get(salt);
            // The ciphertext is everything after the 8-byte prefix and the 8-byte salt, so a
            // 32-byte decoded payload leaves 16 bytes. Input shorter than 16 bytes makes this size
            // negative, and the array creation throws.
            byte[] encrypted = new byte[(decoded.length - 8) - 8];
            buffer.get(encrypted);
            byte[] keyBytes = new byte[16];
            byte[] ivBytes = new byte[16];
            deriveKeyAndIv(calc(1), salt, keyBytes, ivBytes);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A wrong key or corrupt data fails here with BadPaddingException.
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] decrypted = cipher.doFinal(encrypted);
            buffer.clear();
            return new String(decrypted, Charsets.UTF_8);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // key = MD5(password + salt), iv = MD5(key + password + salt)
    public final boolean deriveKeyAndIv(String password, byte[] salt, byte[] keyBytes, byte[] ivBytes) {
        // Fills keyBytes and ivBytes in place from the leading bytes of each 16-byte MD5 digest,
        // so each array must be at most 16 bytes long. It returns false only when MD5 is
        // unavailable.
        try {
            byte[] bytes = password.getBytes(Charsets.UTF_8);
            ByteBuffer buffer = ByteBuffer.allocate(bytes.length + salt.length);
            buffer.put(bytes);
            buffer.put(salt);
            buffer.rewind();
            byte[] byteArray = new byte[buffer.remaining()];
            buffer.get(byteArray);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            System.arraycopy(digest.digest(byteArray), 0, keyBytes, 0, keyBytes.length);
            // The IV input begins with keyBytes, so the key must already be copied in above before
            // this buffer is filled.
            ByteBuffer ivBuffer = ByteBuffer.allocate(bytes.length + salt.length + keyBytes.length);
            ivBuffer.put(keyBytes);
            ivBuffer.put(bytes);
            ivBuffer.put(salt);
            ivBuffer.rewind();
            byte[] ivInput = new byte[ivBuffer.remaining()];
            ivBuffer.get(ivInput);
            ivBuffer.clear();
            MessageDigest ivDigest = MessageDigest.getInstance("MD5");
            System.arraycopy(ivDigest.digest(ivInput), 0, ivBytes, 0, ivBytes.length);
            return true;
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure leaves the cast unchecked, so the original throwable propagates as it is. The
        // declared return type is never produced and only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
