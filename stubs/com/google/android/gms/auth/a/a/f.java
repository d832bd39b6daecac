// Stand-in for Google Sign-In's result reader (com.google.android.gms.auth.a.a.f in the callers):
// b(data) reads the answer to GoogleSignInClient.p(). No data (a cancelled sign-in) fails; any
// data signs in the account named by its GoogleSignInAccount.EXTRA_ID_TOKEN extra, or the local
// test account when it has none.
package com.google.android.gms.auth.a.a;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class f {
    public static GoogleSignInResult b(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null);
        }
        String idToken = data.getStringExtra(GoogleSignInAccount.EXTRA_ID_TOKEN);
        return new GoogleSignInResult(new GoogleSignInAccount(
                idToken != null ? idToken : GoogleSignInAccount.LOCAL_TEST_ACCOUNT));
    }
}
