// Stand-in for Google Sign-In's Auth entry point: GoogleSignInApi reads sign-in answers.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
