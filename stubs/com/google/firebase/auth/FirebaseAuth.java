// Local stand-in for Firebase Authentication: a plain sign-in that lets the app run, not a
// security system. Accounts (email, password, uid) are kept in the process, starting from the
// classpath resource /accounts.json when there is one (a JSON array of {"uid","email","password"}).
// Sign-in and sign-up change the current user at once; their Task completes later on the main
// looper, failed with a message for an empty email or password, an unknown email, a wrong
// password, or (on sign-up) an email already used.
// Like the database, the state lives as long as the Application instance: another current
// Application (as in each new Robolectric test) starts again from accounts.json, signed out.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseAuth instance;

    private final Object app;
    private final List<FirebaseUser> users = new ArrayList<>();
    private final List<String> passwords = new ArrayList<>();
    private FirebaseUser current;

    private FirebaseAuth(Object app) {
        this.app = app;
        InputStream in = FirebaseAuth.class.getResourceAsStream("/accounts.json");
        if (in == null) return;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            in.close();
            JSONArray accounts = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject a = accounts.getJSONObject(i);
                users.add(new FirebaseUser(a.getString("uid"), a.getString("email")));
                passwords.add(a.getString("password"));
            }
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException("accounts.json cannot be read", e);
        }
    }

    public static synchronized FirebaseAuth getInstance() {
        Object app = currentApplication();
        if (instance == null || instance.app != app) instance = new FirebaseAuth(app);
        return instance;
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The signed-in user, or null when nobody is signed in. */
    public synchronized FirebaseUser getCurrentUser() {
        return current;
    }

    public synchronized void signOut() {
        current = null;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Sign-up here accepts any non-empty email and password. Firebase fails it for a badly
        // formatted email and for a password shorter than six characters.
        String problem = check(email, password);
        if (problem == null && find(email) >= 0) {
            problem = "The email address is already in use by another account.";
        }
        if (problem != null) return finish(null, problem);
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        FirebaseUser user = new FirebaseUser(uid.toString(), email.trim());
        users.add(user);
        passwords.add(password);
        current = user;
        return finish(user, null);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String problem = check(email, password);
        int i = problem == null ? find(email) : -1;
        if (problem == null && i < 0) problem = "There is no account with this email address.";
        if (problem == null && !passwords.get(i).equals(password)) problem = "The password is wrong.";
        if (problem != null) return finish(null, problem);
        current = users.get(i);
        return finish(current, null);
    }

    private static String check(String email, String password) {
        // Empty input fails the returned Task here; Firebase throws IllegalArgumentException from
        // the sign-in or sign-up call itself.
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            return "Email and password must not be empty.";
        }
        return null;
    }

    private int find(String email) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getEmail().equalsIgnoreCase(email.trim())) return i;
        }
        return -1;
    }

    private static Task<AuthResult> finish(final FirebaseUser user, final String problem) {
        final TaskCompletionSource<AuthResult> done = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Failures here are plain Exceptions carrying the message. Firebase fails with
                // FirebaseAuthException subclasses, such as FirebaseAuthUserCollisionException for
                // an email already in use.
                if (problem != null) done.setException(new Exception(problem));
                else done.setResult(new AuthResult(user));
            }
        });
        return done.getTask();
    }
}
