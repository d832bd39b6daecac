// Stand-in for Firebase Auth: nobody is signed in at first; signInWithCredential makes the
// credential's user current when the credential carries an id token, and fails otherwise;
// signOut makes nobody current again. No network.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * currentUser lives only in this process's memory, whereas Firebase Auth keeps the signed-in
     * user across app restarts.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Task<AuthResult> task = new Task<>();
        if (credential.idToken == null) {
            task.setException(new IllegalArgumentException("Credential has no id token"));
        } else {
            currentUser = new FirebaseUser(credential.idToken);
            task.setResult(new AuthResult(currentUser));
        }
        return task;
    }
}
