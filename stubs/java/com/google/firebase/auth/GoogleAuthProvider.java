// Stand-in for Firebase Auth (replaces com.google.firebase:firebase-auth, which needs Google servers): makes the credential from a Google id token and/or access token.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken, accessToken);
    }
}
