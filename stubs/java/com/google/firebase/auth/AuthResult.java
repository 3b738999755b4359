// Stand-in for Firebase Auth (replaces com.google.firebase:firebase-auth, which needs Google servers): the outcome of a sign-in: the user.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
