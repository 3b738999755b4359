// Stand-in for Firebase Auth (replaces com.google.firebase:firebase-auth, which needs Google servers): the tokens a sign-in is made from.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;
    final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
