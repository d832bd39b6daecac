// Stand-in for Firebase Auth's AuthResult: the user a successful sign-in made current.
package com.google.firebase.auth;

public class AuthResult {
    final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }
}
