/*
 * Derives short hash strings from the app's own package name and each of its signing certificates.
 * getAppSignatures asks the PackageManager for the current package's signatures. It passes each
 * one, as its character string, to hashSignature and collects every non-null result. hashSignature
 * digests the package name and signature, joined by one space, with SHA-256 and cuts the digest
 * down to an 11-character Base64 string. The class wraps a Context so that it can call
 * getPackageName and getPackageManager on itself.
 */
package pro.trolls.app.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class AppSignatureHelper extends ContextWrapper {
    public static final String TAG = AppSignatureHelper.class.getSimpleName();



    public AppSignatureHelper(Context context) {
        super(context);
    }


    /**
     * Returns an empty list, never null, when the package lookup fails; that failure is only
     * logged.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();

        try {
            // Get all package signatures for the current package
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            Signature[] signatures = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;

            // For each signature create a compatible hash
            for (Signature signature : signatures) {
                String hash = hashSignature(packageName, signature.toCharsString());
                if (hash != null) {
                    appCodes.add(String.format("%s", hash));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Unable to find package to obtain hash.", e);
        }
        return appCodes;
    }

    private static String hashSignature(String packageName, String signature) {
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = messageDigest.digest();

            // Keeps the first 9 bytes of the 32-byte digest; 9 bytes encode to exactly 12 Base64
            // characters, so no padding arises.
            hashSignature = Arrays.copyOfRange(hashSignature, 0, 9);

            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);

            // Drops the 12th character, so the result carries 66 of the 72 encoded bits.
            base64Hash = base64Hash.substring(0, 11);

            Log.e(TAG, String.format("pkg: %s -- hash: %s", packageName, base64Hash));
            return base64Hash;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "hash:NoSuchAlgorithm", e);
        }
        // Reached only when SHA-256 is unavailable; getAppSignatures skips such null hashes.
        return null;
    }
}
