// Stand-in for Google Sign-In's GoogleSignInClient: getSignInIntent() is the sign-in Intent, with
// action "stub.signin.SIGN_IN", for a test or host to answer. Its answer goes to
// Auth.GoogleSignInApi.getSignInResultFromIntent (see GoogleSignInAccount for the extras).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "stub.signin.SIGN_IN";

    final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The sign-in Intent. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
