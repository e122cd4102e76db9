/*
 * Holds one AES key and IV in the private "aes" preferences, creates them on first use, and
 * reloads them on later runs. It then encrypts or decrypts byte arrays with AES/CBC/PKCS5Padding.
 * The constructor fills keyBytes and ivBytes through init before either public method can run. The
 * static Base64 helpers convert the key and IV to stored text and back.
 */
package pl.torritor.queuecore.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    private static final String PREF_KEY = "pk";
    private static final String PREF_IV = "ps";
    private Context context;
    private byte[] keyBytes;
    private byte[] ivBytes;
    private KeyGenerator keyGenerator;
    private byte[] IV = new byte[16];
    private SecretKey secretKey;
    private SecureRandom random;
    private SharedPreferences prefs;

    public AES(Context context) throws NoSuchAlgorithmException {
        this.context = context;
        prefs = context.getSharedPreferences("aes",Context.MODE_PRIVATE);
        init();
    }

    private void init() throws NoSuchAlgorithmException {
        String key = prefs.getString(PREF_KEY, "");
        String iv = prefs.getString(PREF_IV, "");
        // If either value is missing, a new key and a new IV are made and stored together, so the
        // two always come from the same run. A 256-bit key is 32 bytes and takes 44 Base64
        // characters; the 16-byte IV takes 24.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)){
            keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256);
            secretKey = keyGenerator.generateKey();
            random = new SecureRandom();
            random.nextBytes(IV);
            key = encodeBase64(secretKey.getEncoded());
            iv = encodeBase64(IV);
            // commit writes synchronously, so the pair is on disk before the decode below.
            prefs.edit().putString(PREF_KEY, key).putString(PREF_IV, iv).commit();
        }
        keyBytes = decodeBase64(key);
        ivBytes = decodeBase64(iv);
    }

    private byte[] encrypt(byte[] textBytes, byte[] keyBytes, byte[] ivBytes) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        // PKCS5 padding always adds 1 to 16 bytes up to the next block of 16, so 20 input bytes
        // give 32 output bytes and 16 input bytes also give 32.
        return cipher.doFinal(textBytes);
    }

    private byte[] decrypt(byte[] textBytes, byte[] keyBytes, byte[] ivBytes) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
            return cipher.doFinal(textBytes);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a wrong key, bad padding or damaged input, returns null instead
            // of throwing, so callers must check for null.
            return null;
        }
    }

    public byte[] encrypt(byte[] textBytes) throws Exception {
        return encrypt(textBytes, keyBytes, ivBytes);
    }

    public byte[] decrypt(byte[] textBytes) {
        return decrypt(textBytes, keyBytes, ivBytes);
    }

    public static String encodeBase64(byte[] bytes){
        // Both branches use the standard alphabet with padding and no line breaks, so text stored
        // under one API level decodes under the other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return java.util.Base64.getEncoder().encodeToString(bytes);
        }
        else {
            return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
        }
    }

    public static byte[] decodeBase64(String str){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return java.util.Base64.getDecoder().decode(str);
        }
        else {
            return android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
        }
    }

}
