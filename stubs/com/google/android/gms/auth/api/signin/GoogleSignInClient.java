// Stand-in for Google sign-in (a sign-in service): gives the sign-in screen's intent and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("requestEmail", options.requestEmail)
                .putExtra("serverClientId", options.serverClientId);
    }

    /**
     * signOut here only logs and returns a finished task; the real client also clears the stored
     * sign-in.
     */
    public Task<Void> signOut() {
        Log.i("GoogleSignIn", "signOut");
        return Tasks.forResult(null);
    }
}
