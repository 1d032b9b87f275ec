/*
 * Takes an email and password, checks that both are filled, and hands them to Firebase Auth to
 * sign in or to create an account. Both buttons share the same check and the same trimming of the
 * email, while the password is passed as typed. A successful sign-in goes straight to
 * MainActivity. A successful sign-up first writes the new profile and opens SetUserActivity only
 * once that write succeeds. Each success finishes this activity, and each failure stays here with
 * a toast.
 */
package com.belvaro.zaap.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.belvaro.zaap.MainActivity;
import com.belvaro.zaap.R;
import com.belvaro.zaap.SetUserActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs a user in ("Masuk") or up ("Daftar") with email and password. A sign-up creates
 * profiles/<uid> with the fields other screens read without checks, then opens the profile
 * set-up; a sign-in opens MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mEmail, mPassword;
    /**
     * The activity itself, kept so the anonymous listeners below can build toasts and intents
     * without reaching for an outer this.
     */
    private Context mContext = LoginActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mEmail = findViewById(R.id.login_email);
        mPassword = findViewById(R.id.login_password);
        Button signIn = findViewById(R.id.login_signin);
        Button signUp = findViewById(R.id.login_signup);

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fieldsFilled()) {
                    signIn(mEmail.getText().toString().trim(), mPassword.getText().toString());
                }
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fieldsFilled()) {
                    signUp(mEmail.getText().toString().trim(), mPassword.getText().toString());
                }
            }
        });
    }

    /**
     * Shows one toast and returns false when either field is blank. The email is judged after
     * trimming and the password as typed, so an email of three spaces fails while a password of
     * three spaces passes.
     */
    private boolean fieldsFilled() {
        if (TextUtils.isEmpty(mEmail.getText().toString().trim()) || TextUtils.isEmpty(mPassword.getText().toString())) {
            Toast.makeText(mContext, "Email dan password harus diisi", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void signIn(String email, String password) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            startActivity(new Intent(mContext, MainActivity.class));
                            // Finishing takes the login screen off the back stack once the main
                            // screen has been started.
                            finish();
                        } else {
                            Toast.makeText(mContext, "Gagal masuk: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void signUp(String email, String password) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The created account is already the signed-in user here, and its
                            // profile must be written before the set-up screen opens.
                            createProfile(task.getResult().getUser());
                        } else {
                            Toast.makeText(mContext, "Gagal daftar: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * premium and maxSize are numbers (read as Integer and Long), timestamp is the server time
     * that AdminActivity orders the users by.
     */
    private void createProfile(FirebaseUser user) {
        // A new account starts with premium 0 and maxSize 0 until the operator changes them in the
        // admin form.
        Map<String, Object> profile = new HashMap<>();
        profile.put("uid", user.getUid());
        profile.put("email", user.getEmail());
        profile.put("premium", 0);
        profile.put("maxSize", 0);
        // The server replaces this placeholder with its own time in milliseconds when the write
        // lands, so the device clock plays no part in the order.
        profile.put("timestamp", ServerValue.TIMESTAMP);

        // updateChildren merges these keys into profiles/<uid> and leaves any other keys already
        // there untouched.
        FirebaseDatabase.getInstance().getReference().child("profiles").child(user.getUid())
                .updateChildren(profile).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            startActivity(new Intent(mContext, SetUserActivity.class));
                            finish();
                        } else {
                            // On failure the account already exists and stays signed in, but the
                            // user stays on this screen without a profile.
                            Toast.makeText(mContext, "Error Occured: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
