// Stands in for Firebase Realtime Database for local runs and tests.
package com.google.firebase.database;

import androidx.annotation.NonNull;

/** Receives the value at a location, once on attach and again whenever it changes. */
public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
