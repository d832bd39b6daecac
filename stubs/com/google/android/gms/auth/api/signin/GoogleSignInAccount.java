// Stand-in for Google Sign-In's GoogleSignInAccount: the account a sign-in answer names. The
// answer may carry its id token in the extra "stub.signin.ID_TOKEN"; without it the fixed local
// test account "local-test-account" is used.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    public static final String EXTRA_ID_TOKEN = "stub.signin.ID_TOKEN";
    public static final String LOCAL_TEST_ACCOUNT = "local-test-account";

    private final String idToken;

    public GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    /** The id token. */
    public String getIdToken() {
        return idToken;
    }
}
