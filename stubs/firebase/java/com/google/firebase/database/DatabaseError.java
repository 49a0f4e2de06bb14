// Stands in for Firebase Realtime Database for local runs and tests.
package com.google.firebase.database;

/** An error passed to ValueEventListener.onCancelled. */
public class DatabaseError {

    private final String message;

    /**
     * Public here and without an error code, unlike Firebase's DatabaseError.
     */
    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
