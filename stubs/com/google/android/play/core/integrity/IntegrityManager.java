// Stand-in for Play Integrity (an app-store service): answers a token made from the package name and the nonce, or fails without a nonce.
package com.google.android.play.core.integrity;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

public class IntegrityManager {
    private final String packageName;

    IntegrityManager(String packageName) {
        this.packageName = packageName;
    }

    public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
        String nonce = request.nonce();
        if (TextUtils.isEmpty(nonce)) {
            Log.i("PlayIntegrity", "no nonce");
            return Tasks.forException(new IllegalArgumentException("nonce is empty"));
        }
        byte[] payload = (packageName + ":" + nonce).getBytes(StandardCharsets.UTF_8);
        String token = Base64.encodeToString(payload, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        Log.i("PlayIntegrity", "token for nonce " + nonce);
        return Tasks.forResult(new IntegrityTokenResponse(token));
    }
}
