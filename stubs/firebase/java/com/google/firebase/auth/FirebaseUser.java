// Stands in for Firebase Auth for local runs and tests.
package com.google.firebase.auth;

/** A signed-up account as seen by the app. */
public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
