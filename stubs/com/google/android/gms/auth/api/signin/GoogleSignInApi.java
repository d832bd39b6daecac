// Stand-in for Google Sign-In's GoogleSignInApi (reached as Auth.GoogleSignInApi):
// getSignInResultFromIntent(data) reads the answer to GoogleSignInClient.getSignInIntent(). No
// data (a cancelled sign-in) fails; any data signs in the account named by its
// GoogleSignInAccount.EXTRA_ID_TOKEN extra, or the local test account when it has none.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null);
        }
        String idToken = data.getStringExtra(GoogleSignInAccount.EXTRA_ID_TOKEN);
        return new GoogleSignInResult(new GoogleSignInAccount(
                idToken != null ? idToken : GoogleSignInAccount.LOCAL_TEST_ACCOUNT));
    }
}
