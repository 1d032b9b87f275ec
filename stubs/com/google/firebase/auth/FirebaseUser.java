// Local stand-in for Firebase Auth's FirebaseUser: an account of the local sign-in stand-in
// (see FirebaseAuth), with its id and email.
package com.google.firebase.auth;

/**
 * Holds only the id and email; Firebase's FirebaseUser is an abstract class that also gives
 * display name, photo URL, ID tokens and profile updates.
 */
public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
