// Stand-in for Firebase Auth (not served): the result of a sign-in (callers only check that it succeeded).
package com.google.firebase.auth;

public interface AuthResult {
}
