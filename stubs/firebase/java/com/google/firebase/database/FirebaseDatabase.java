// Stands in for Firebase Realtime Database for local runs and tests.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * One in-memory JSON tree per class loader, seeded from /firebase-seed.json on the classpath.
 * A node is null (no value), a JsonPrimitive leaf, or a TreeMap of non-empty children. Nodes are
 * never changed once built: a write copies the maps along its path, so snapshots can share them.
 * Listener calls go to the main looper.
 */
public class FirebaseDatabase {

    /**
     * Beans are mapped to and from JSON with Gson, which reads object fields; Firebase maps them
     * with its own class mapper through public getters, setters and fields, so the same class can
     * give different keys here.
     */
    static final Gson GSON = new Gson();

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static FirebaseDatabase instance;

    private final List<Registration> registrations = new ArrayList<>();
    private Object root;
    private long lastPushTime;
    private long pushCounter;

    private FirebaseDatabase() {
        // Data lives only in memory and is rebuilt from the classpath seed for each class loader;
        // Firebase keeps it on its servers and needs a configured FirebaseApp, which this stub
        // never asks for.
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-seed.json")) {
            if (in != null) {
                root = toNode(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read firebase-seed.json", e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    /**
     * Segments are not checked for the characters Firebase rejects in keys ('.', '#', '$', '[' and
     * ']'); Firebase throws for them, while this stub stores them.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, parsePath(Collections.emptyList(), path));
    }

    static List<String> parsePath(List<String> base, String path) {
        List<String> result = new ArrayList<>(base);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                result.add(segment);
            }
        }
        return Collections.unmodifiableList(result);
    }

    /** 20 characters: 8 of time, 12 of a counter, from an ASCII-ordered alphabet. */
    synchronized String nextPushKey() {
        // The last 12 characters come from a counter, so push keys repeat from run to run;
        // Firebase push IDs use random characters there instead.
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        pushCounter++;
        return encode(lastPushTime, 8) + encode(pushCounter, 12);
    }

    private static String encode(long value, int width) {
        char[] chars = new char[width];
        for (int i = width - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value & 63));
            value >>>= 6;
        }
        return new String(chars);
    }

    /** Sets each path to its value (null removes), then notifies listeners whose value changed. */
    Task<Void> write(Map<List<String>, Object> values) {
        Map<List<String>, Object> nodes = new LinkedHashMap<>();
        for (Map.Entry<List<String>, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            nodes.put(entry.getKey(), value == null ? null : toNode(GSON.toJsonTree(value)));
        }
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<List<String>, Object> entry : nodes.entrySet()) {
                root = put(root, entry.getKey(), 0, entry.getValue());
            }
            for (Registration registration : registrations) {
                if (!touches(registration.path, nodes.keySet())) {
                    continue;
                }
                Object now = get(registration.path);
                if (!Objects.equals(now, registration.last)) {
                    registration.last = now;
                    events.add(dataChange(registration.listener, registration.path, now));
                }
            }
        }
        for (Runnable event : events) {
            postToMain(event);
        }
        // The task is already complete when it is returned; Firebase completes it only once the
        // server has confirmed the write.
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** Calls the listener with the current value now (on the main looper) and, unless once, on each change. */
    void listen(List<String> path, ValueEventListener listener, boolean once) {
        Object now;
        synchronized (this) {
            now = get(path);
            if (!once) {
                registrations.add(new Registration(path, listener, now));
            }
        }
        // This stub never calls onCancelled, which Firebase uses when a read is refused.
        postToMain(dataChange(listener, path, now));
    }

    private synchronized Object get(List<String> path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof TreeMap)) {
                return null;
            }
            node = asMap(node).get(segment);
        }
        return node;
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof TreeMap ? new TreeMap<>(asMap(node)) : new TreeMap<>();
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    private static boolean touches(List<String> listenPath, Iterable<List<String>> writePaths) {
        for (List<String> writePath : writePaths) {
            int common = Math.min(listenPath.size(), writePath.size());
            if (listenPath.subList(0, common).equals(writePath.subList(0, common))) {
                return true;
            }
        }
        return false;
    }

    private static Object toNode(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            return element;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                putChild(map, String.valueOf(i), toNode(array.get(i)));
            }
        } else {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                putChild(map, entry.getKey(), toNode(entry.getValue()));
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(TreeMap<String, Object> map, String key, Object child) {
        if (child != null) {
            map.put(key, child);
        }
    }

    private static Runnable dataChange(ValueEventListener listener, List<String> path, Object node) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        DataSnapshot snapshot = new DataSnapshot(key, node);
        return () -> listener.onDataChange(snapshot);
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        Object last;

        Registration(List<String> path, ValueEventListener listener, Object last) {
            this.path = path;
            this.listener = listener;
            this.last = last;
        }
    }
}
