package com.selretro.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's SMS Retriever hashes: for each signing certificate, the first 9 bytes of SHA-256 over
 * "packageName certificate", in Base64 and cut to 11 characters. The server puts one of them in
 * its OTP message so that the SMS reaches this app.
 */
class AppSignatureHashHelper extends ContextWrapper {

    AppSignatureHashHelper(Context context) {
        super(context);
    }

    @SuppressWarnings("deprecation")
    ArrayList<String> getAppSignatures() throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        ArrayList<String> hashes = new ArrayList<>();
        String packageName = getPackageName();
        Signature[] signatures = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        if (signatures == null) return hashes;
        for (Signature signature : signatures) {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update((packageName + " " + signature.toCharsString()).getBytes(StandardCharsets.UTF_8));
            byte[] hash = Arrays.copyOfRange(messageDigest.digest(), 0, 9);
            hashes.add(Base64.encodeToString(hash, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11));
        }
        return hashes;
    }
}
