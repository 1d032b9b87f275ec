// Local stand-in for Firebase Auth's AuthResult: what a sign-in or sign-up of the local sign-in
// stand-in (see FirebaseAuth) hands back, the signed-in user.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
