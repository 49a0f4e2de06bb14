// Stands in for Firebase Realtime Database for local runs and tests.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A location in the in-memory tree; reads and writes go through FirebaseDatabase. */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** A location below this one; "a/b" goes two levels down, "" stays here. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.parsePath(path, pathString));
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /** The last path segment, or null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the value here; beans go through Gson, null removes. */
    public Task<Void> setValue(Object value) {
        return database.write(Collections.singletonMap(path, value));
    }

    /** Sets each relative path (such as "id/order/status") to its value, leaving others untouched. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            // Overlapping paths are applied in order here; Firebase rejects an update where one
            // path lies under another.
            values.put(FirebaseDatabase.parsePath(path, entry.getKey()), entry.getValue());
        }
        return database.write(values);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Fires now and after every write that changes the value here. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    /** Fires once with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, true);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
