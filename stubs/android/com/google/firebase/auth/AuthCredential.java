// Stand-in for Firebase Auth (not served): a Google sign-in credential.
package com.google.firebase.auth;

public class AuthCredential {
    private final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }

    String getIdToken() {
        return idToken;
    }
}
