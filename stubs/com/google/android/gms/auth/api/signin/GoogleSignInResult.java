// Stand-in for Google Sign-In's GoogleSignInResult: isSuccess() tells success, getSignInAccount()
// gives the account (null when the sign-in failed).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    /** Whether the sign-in succeeded. */
    public boolean isSuccess() {
        return account != null;
    }

    /** The signed-in account. */
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
