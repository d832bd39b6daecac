// Stand-in for Firebase Auth's FirebaseUser: the user FirebaseAuth.getCurrentUser() answers after
// a sign-in, named by the Google id token it signed in with.
package com.google.firebase.auth;

public class FirebaseUser {
    final String idToken;

    FirebaseUser(String idToken) {
        this.idToken = idToken;
    }
}
