// Stand-in for Google sign-in (a sign-in service): reads the account from the sign-in screen's result extras (id, email, displayName, givenName, familyName, idToken).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * This stub reads the account from plain string extras and fails whenever id is missing or
     * empty; the real library parses its own sign-in screen's result.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null || id.isEmpty()) {
            Log.i("GoogleSignIn", "no account in the result");
            return Tasks.forException(new ApiException(new Status(12501, "sign-in cancelled")));
        }
        Log.i("GoogleSignIn", "signed in " + id);
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra("email"), data.getStringExtra("displayName"),
                data.getStringExtra("givenName"), data.getStringExtra("familyName"), data.getStringExtra("idToken")));
    }
}
