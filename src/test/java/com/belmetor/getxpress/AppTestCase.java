package com.belmetor.getxpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmetor.getxpress.model.User;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.ReplacementServer;

/**
 * Runs the app's screens under Robolectric against the Firebase stand-in and the replacement
 * server, with helpers to follow the screens the app opens and to wait for replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static final AtomicInteger COUNTER = new AtomicInteger();

    @Before
    public void startServices() {
        ReplacementServer.start();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent());
    }

    /** Waits for the screen that the given one starts, checks its class and launches it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return launch(screen, next[0]);
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the spinner has entries, then selects the one with the given text. */
    protected static void select(Activity activity, int id, String text) {
        Spinner spinner = activity.findViewById(id);
        waitFor(() -> spinner.getAdapter() != null && position(spinner, text) >= 0);
        // as a person would, only a different entry is picked
        if (spinner.getSelectedItemPosition() != position(spinner, text)) {
            spinner.setSelection(position(spinner, text));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int position(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(text)) return i;
        }
        return -1;
    }

    protected static <T> T await(Task<T> task) {
        waitFor(task::isComplete);
        return task.getResult();
    }

    /** Reads one value of the database, as the app's own listeners would. */
    protected static <T> T read(String path, Class<T> type) {
        Object[] value = new Object[1];
        boolean[] done = new boolean[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(type);
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> done[0]);
        return type.cast(value[0]);
    }

    protected static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The wallet balance that the payments service holds for the phone. */
    protected static double balance(String phone) {
        try {
            return new org.json.JSONObject(payments("GET", "Account/balance?phone=" + phone, null))
                    .getJSONObject("result").getDouble("balance");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    protected static String uniqueEmail() {
        return "user" + System.nanoTime() + COUNTER.incrementAndGet() + "@mail.test";
    }

    protected static String uniquePhone() {
        return "08" + String.valueOf(System.nanoTime() + COUNTER.incrementAndGet()).substring(4);
    }

    /** A signed-in user with its users/<uid> record and a wallet account holding the balance. */
    protected static User signedInUser(String name, double balance) {
        String email = uniqueEmail();
        String phone = uniquePhone();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        await(auth.createUserWithEmailAndPassword(email, "secret123"));
        User user = new User(name, email, phone);
        await(FirebaseDatabase.getInstance().getReference("users").child(auth.getCurrentUser().getUid()).setValue(user));
        String pin = Base64.getEncoder().encodeToString("123456".getBytes(StandardCharsets.UTF_8));
        payments("POST", "Account/create", "{\"phone\":\"" + phone + "\",\"name\":\"" + name + "\",\"pin\":\"" + pin
                + "\",\"city_id\":\"101\"}");
        if (balance > 0) {
            payments("POST", "Transaction/top_up_balance", "{\"phone\":\"" + phone + "\",\"nominal\":\"" + balance
                    + "\",\"bank_id\":\"1\",\"note\":\"test\"}");
        }
        return user;
    }

    /** Calls the payments service as the app does and returns the reply body. */
    protected static String payments(String method, String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    System.getProperty("getxpress.payments.url") + "/" + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("key", "getxpress-local-key");
            connection.setRequestProperty("Authorization", "Bearer getxpress-local-token");
            connection.setRequestProperty("Content-Type", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
