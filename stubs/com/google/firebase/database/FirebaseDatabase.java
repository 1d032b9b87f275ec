// Local stand-in for Firebase Realtime Database: one tree of values held in the app's process,
// no server. It starts from the classpath resource /seed.json (a JSON object, the initial tree)
// when there is one, else empty. Value listeners and write completions are called later on the
// main looper, never from inside the call that registers or writes; a value listener is called
// again after each write that changes the data that its query selects, until it is removed. The tree lives as long as
// the Application instance: when another Application is current (as in each new Robolectric test),
// getInstance() starts a fresh tree from the seed, without the old listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseDatabase instance;
    private static long lastPushTime;
    private static int pushCount;

    private final Object app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private FirebaseDatabase(Object app) {
        this.app = app;
        InputStream in = FirebaseDatabase.class.getResourceAsStream("/seed.json");
        if (in == null) return;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            in.close();
            Object seed = Tree.fromJson(new JSONObject(bytes.toString("UTF-8")));
            root = Tree.toNode(seed, System.currentTimeMillis());
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException("seed.json cannot be read", e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        Object app = currentApplication();
        // When no Application is found, the app is null and one tree then serves every call; the
        // real getInstance throws when no default FirebaseApp is set up.
        if (instance == null || instance.app != app) instance = new FirebaseDatabase(app);
        return instance;
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Tree.join("", path));
    }

    /** 8 characters of time, 4 of a counter and 8 random ones, from an alphabet in ASCII order. */
    static synchronized String pushKey() {
        // Within one millisecond, keys here sort by the counter; the real client follows the time
        // with 12 random characters and raises those when two pushes share a millisecond.
        long time = Math.max(System.currentTimeMillis(), lastPushTime);
        lastPushTime = time;
        pushCount = (pushCount + 1) & 0xFFFFFF;
        StringBuilder key = new StringBuilder();
        appendDigits(key, time, 8);
        appendDigits(key, pushCount, 4);
        for (int i = 0; i < 8; i++) key.append(PUSH_CHARS.charAt(RANDOM.nextInt(64)));
        return key.toString();
    }

    private static void appendDigits(StringBuilder out, long value, int count) {
        char[] digits = new char[count];
        for (int i = count - 1; i >= 0; i--) {
            digits[i] = PUSH_CHARS.charAt((int) (value & 63));
            value >>>= 6;
        }
        out.append(digits);
    }

    synchronized void listen(Query query, final ValueEventListener listener, boolean keep) {
        if (keep) registrations.add(new Registration(query, listener));
        deliver(query.snapshot(root), listener, keep);
    }

    /** Stops the calls to the listener on the query's path, those already queued too. */
    synchronized void unlisten(Query query, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.query.path.equals(query.path)) registrations.remove(i);
        }
    }

    private synchronized boolean registered(ValueEventListener listener) {
        for (Registration r : registrations) {
            if (r.listener == listener) return true;
        }
        return false;
    }

    private void deliver(final DataSnapshot snapshot, final ValueEventListener listener, final boolean kept) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!kept || registered(listener)) listener.onDataChange(snapshot);
            }
        });
    }

    /** Puts each value at its absolute path in one step, then tells the listeners it touched. */
    Task<Void> write(Map<String, Object> updates, final DatabaseReference.CompletionListener listener,
                     final DatabaseReference ref) {
        long now = System.currentTimeMillis();
        Map<String, Object> nodes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : updates.entrySet()) {
            nodes.put(e.getKey(), Tree.toNode(e.getValue(), now));
        }
        synchronized (this) {
            Object old = root;
            for (Map.Entry<String, Object> e : nodes.entrySet()) {
                root = Tree.setAt(root, Tree.segments(e.getKey()), 0, e.getValue());
            }
            for (Registration r : registrations) {
                // As the real client, a query is told only when what it selects changes.
                Object before = r.query.snapshot(old).getValue();
                Object after = r.query.snapshot(root).getValue();
                if (before == null ? after != null : !before.equals(after)) {
                    deliver(r.query.snapshot(root), r.listener, true);
                }
            }
        }
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        main.post(new Runnable() {
            @Override
            public void run() {
                done.setResult(null);
                if (listener != null) listener.onComplete(null, ref);
            }
        });
        return done.getTask();
    }
}
