// Stands in for Firebase Auth for local runs and tests.
package com.google.firebase.auth;

/** The outcome of a successful sign-in or sign-up. */
public interface AuthResult {

    /**
     * Only the user here; Firebase's AuthResult also gives a credential and additional user info.
     */
    FirebaseUser getUser();
}
