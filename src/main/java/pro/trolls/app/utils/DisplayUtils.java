/*
 * Groups two unrelated helpers: screen measurements in pixels, and password-based AES text
 * encryption. The screen getters query the default display once, keep the size in static fields
 * and return the cached numbers afterwards. encrypt derives an AES key from the secret and a
 * random salt with PBKDF2, then encrypts with AES-CBC under a random IV. It returns salt, IV and
 * ciphertext as Base64 joined by ']'. decrypt splits that string, re-derives the key from the same
 * secret and salt, and reverses the steps. Crypto failures surface as unchecked RuntimeExceptions.
 */
package pro.trolls.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DisplayUtils {

    public static int dpToPx(int dp) {
        // Uses the system resources' density, so no Context is needed; the product is truncated,
        // so 10 dp at density 2.625 gives 26 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * 0 marks a size as not yet read; once filled, it is kept for the life of the process, so a
     * later display change is not picked up.
     */
    private static int cachedWidth;
    private static int cachedHeight;

    public static int getScreenWidth(Context context) {
        if(cachedWidth == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            cachedWidth = size.x;
        }
        // Subtracts a 1/23 share using integer division: a 1080-px width gives 1080 - 46 = 1034.
        return cachedWidth - (cachedWidth / 23);
    }

    public static int getScreenHeight(Context context) {
        if(cachedHeight == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            cachedHeight = size.y;
        }
        // Height is returned as measured, without the reduction applied to the width.
        return cachedHeight;
    }


    /**
     * Compares against API level 21.
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    /**
     * One shared generator supplies both the salts and the IVs.
     */
    private static final SecureRandom secureRandom = new SecureRandom();

    public static String decrypt(String encryptedValue, String secret) {
        // The input must split into exactly three fields in the order encrypt writes them: salt,
        // IV, ciphertext; ']' never occurs in Base64, so the split is unambiguous.
        String[] fields = encryptedValue.split("]");

        if (fields.length != 3) {
            throw new IllegalArgumentException("Invalid encypted text format");
        }

        byte[] salt = decodeBase64(fields[0]);

        byte[] iv = decodeBase64(fields[1]);
        byte[] cipherBytes = decodeBase64(fields[2]);
        // Re-deriving from the stored salt gives the same key encrypt used, provided the secret
        // matches.
        SecretKey key = deriveKey(secret, salt);

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            // A wrong secret, a bad IV length or broken padding raises a GeneralSecurityException,
            // which is rethrown unchecked.
            byte[] plainBytes = cipher.doFinal(cipherBytes);
            return new String(plainBytes, "UTF-8");
        } catch (GeneralSecurityException gse) {
            throw new RuntimeException(gse);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException(uee);
        }
    }

    public static String encrypt(String plainValue, String secret) {
        byte[] salt = null;
        // A fresh 32-byte salt on each call means encrypting the same value twice yields different
        // output.
        salt = generateSalt();
        SecretKey key = deriveKey(secret, salt);

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV takes the cipher's block size, 16 bytes for AES, and travels with the
            // ciphertext so decrypt can reuse it.
            byte[] iv = randomBytes(cipher.getBlockSize());
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            // The plaintext is encoded as UTF-8, matching the UTF-8 decoding in decrypt.
            byte[] cipherBytes = cipher.doFinal(plainValue.getBytes("UTF-8"));

            if (salt != null) {
                return String.format("%s%s%s%s%s", encodeBase64(salt), "]", encodeBase64(iv), "]", encodeBase64(cipherBytes));
            } else {
                return String.format("%s%s%s", encodeBase64(iv), "]", encodeBase64(cipherBytes));
            }
        } catch (GeneralSecurityException gse) {
            throw new RuntimeException(gse);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException(uee);
        }
    }

    private static byte[] generateSalt() {
        byte[] b = new byte[32];
        secureRandom.nextBytes(b);
        return b;
    }

    private static SecretKey deriveKey(String password, byte[] salt) {
        try {
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // Runs PBKDF2 with HMAC-SHA1, 1000 iterations and a 256-bit output; the raw bytes are
            // rewrapped as an AES key spec, so Cipher uses them as an AES-256 key.
            KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 1000, 256);
            return new SecretKeySpec(secretKeyFactory.generateSecret(keySpec).getEncoded(), "AES");
        } catch (GeneralSecurityException gse) {
            throw new RuntimeException(gse);
        }
    }

    private static byte[] randomBytes(int length) {
        byte[] b = new byte[length];
        secureRandom.nextBytes(b);
        return b;
    }

    private static String encodeBase64(byte[] bytes) {
        // NO_WRAP keeps each field free of newline characters, so the joined string stays on one
        // line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] decodeBase64(String s) {
        return Base64.decode(s, Base64.NO_WRAP);
    }

}
