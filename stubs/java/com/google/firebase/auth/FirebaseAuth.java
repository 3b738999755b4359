// Stand-in for Firebase Auth (replaces com.google.firebase:firebase-auth, which needs Google servers): one in-memory session: signInWithCredential makes the user from the Google id token, signOut ends it, listeners hear each change.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new ArrayList<>();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Like Firebase, a new listener first hears the current state. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    /**
     * Unlike Firebase, which sends the credential to its servers and completes the Task later,
     * this works locally: the user is set and the Task is already complete before the method
     * returns.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.idToken != null ? credential.idToken : credential.accessToken;
        if (token == null || token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The credential holds no token"));
        }
        // The uid is a hash of the token, so a new token for the same Google account gives a new
        // uid, whereas Firebase keeps one uid per account.
        final FirebaseUser user = new FirebaseUser(uidOf(token),
                claim(credential.idToken, "email"), claim(credential.idToken, "name"));
        currentUser = user;
        notifyListeners();
        return Tasks.forResult(() -> user);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
        }
    }

    /** The same token always gives the same uid: "g" and the first 27 hex digits of its SHA-256. */
    private static String uidOf(String token) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("g");
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A claim from the payload of a JWT-shaped id token (header.payload.signature), else null. */
    private static String claim(String idToken, String name) {
        if (idToken == null) {
            return null;
        }
        String[] parts = idToken.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            return claims.has(name) ? claims.getString(name) : null;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
