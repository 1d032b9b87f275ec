// Local stand-in for Firebase Realtime Database's DatabaseError. The local database has no
// access rules or network, so it never cancels a listener or fails a write with one; the type
// exists for the callbacks that name it.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public RuntimeException toException() {
        // A plain RuntimeException here; the real method returns a DatabaseException.
        return new RuntimeException(message);
    }
}
