// Stands in for Firebase Auth for local runs and tests.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Email and password accounts kept in memory for the life of the class loader. Tasks are
 * completed before they are returned; their listeners still run on the main looper.
 */
public class FirebaseAuth {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");
    private static final String UID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final String NO_USER =
            "There is no user record corresponding to this identifier. The user may have been deleted.";
    private static final String BAD_EMAIL = "The email address is badly formatted.";

    private static FirebaseAuth instance;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Creates the account and signs it in. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (isEmpty(email) || isEmpty(password)) {
            // An empty or null email or password fails the returned task here, whereas Firebase
            // Auth throws an IllegalArgumentException from the call itself.
            return failed("Given String is empty or null");
        }
        String key = email.toLowerCase(Locale.ROOT);
        if (!EMAIL.matcher(key).matches()) {
            return failed(BAD_EMAIL);
        }
        if (users.containsKey(key)) {
            return failed("The email address is already in use by another account.");
        }
        if (password.length() < 6) {
            return failed("The given password is invalid. [ Password should be at least 6 characters ]");
        }
        FirebaseUser user = new FirebaseUser(newUid(), key);
        users.put(key, user);
        passwords.put(key, password);
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (isEmpty(email) || isEmpty(password)) {
            return failed("Given String is empty or null");
        }
        String key = email.toLowerCase(Locale.ROOT);
        if (!EMAIL.matcher(key).matches()) {
            return failed(BAD_EMAIL);
        }
        FirebaseUser user = users.get(key);
        if (user == null) {
            return failed(NO_USER);
        }
        if (!password.equals(passwords.get(key))) {
            return failed("The password is invalid or the user does not have a password.");
        }
        return signedIn(user);
    }

    /** Sends no mail; fails for a malformed or unknown email. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (isEmpty(email)) {
            return failed("Given String is empty or null");
        }
        String key = email.toLowerCase(Locale.ROOT);
        if (!EMAIL.matcher(key).matches()) {
            return failed(BAD_EMAIL);
        }
        if (!users.containsKey(key)) {
            return failed(NO_USER);
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(() -> user);
        return source.getTask();
    }

    private static <T> Task<T> failed(String message) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        // Every failure carries a plain Exception, unlike Firebase Auth, which fails with
        // FirebaseAuthException subclasses such as FirebaseAuthUserCollisionException, so
        // instanceof checks on the error never match here.
        source.setException(new Exception(message));
        return source.getTask();
    }

    private String newUid() {
        StringBuilder uid = new StringBuilder(28);
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        }
        return uid.toString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
