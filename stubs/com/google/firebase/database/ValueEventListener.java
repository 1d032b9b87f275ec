// Local stand-in for Firebase Realtime Database's ValueEventListener: called on the main looper
// with a snapshot of the data at a path or query (see FirebaseDatabase).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
