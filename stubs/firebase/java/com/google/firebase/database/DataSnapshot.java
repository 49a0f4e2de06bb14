// Stands in for Firebase Realtime Database for local runs and tests.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An immutable copy of the value at one location. The node is either null (no value),
 * a JsonPrimitive leaf, or a TreeMap of children; the database never mutates a node it
 * has handed out, so sharing it here is safe.
 */
public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return key;
    }

    /** Children in key order; empty for a leaf or a missing value. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        // Children come in plain string key order here ("10" before "2"); Firebase puts integer
        // keys first, in numeric order.
        if (node instanceof TreeMap) {
            for (Map.Entry<String, Object> entry : asMap(node).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /** Maps the value through Gson into the given class; null when there is no value. */
    public <T> T getValue(Class<T> valueType) {
        if (node == null) {
            return null;
        }
        return FirebaseDatabase.GSON.fromJson(toJson(node), valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + (node == null ? null : toJson(node)) + " }";
    }

    private static JsonElement toJson(Object node) {
        if (node instanceof TreeMap) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, Object> entry : asMap(node).entrySet()) {
                object.add(entry.getKey(), toJson(entry.getValue()));
            }
            return object;
        }
        return (JsonElement) node;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }
}
