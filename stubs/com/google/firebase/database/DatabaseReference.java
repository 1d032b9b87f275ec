// Local stand-in for Firebase Realtime Database's DatabaseReference: a path in the local database
// (see FirebaseDatabase). Writes change the tree at once; their Task and CompletionListener
// complete later on the main looper, after the value listeners that the write touched.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    /** The path may hold several keys separated by '/'. */
    public DatabaseReference child(String path) {
        // Keys go unchecked here; the real client throws a DatabaseException for '.', '#', '$',
        // '[' or ']' in a path.
        return new DatabaseReference(db, Tree.join(this.path, path));
    }

    /** A new child whose key is unique and sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    /** The last key of the path, or null at the root. */
    public String getKey() {
        List<String> keys = Tree.segments(path);
        return keys.isEmpty() ? null : keys.get(keys.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        return db.write(Collections.singletonMap(path, value), null, this);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Writes each entry at its own path below this one; a key may hold '/'. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return db.write(absolute(update), null, this);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        db.write(absolute(update), listener, this);
    }

    private Map<String, Object> absolute(Map<String, Object> update) {
        // Overlapping keys such as "a" and "a/b" are both written here, in map order; the real
        // client throws a DatabaseException for them.
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            out.put(Tree.join(path, e.getKey()), e.getValue());
        }
        return out;
    }

    /** All data is local, so there is nothing to keep in sync. */
    public void keepSynced(boolean keep) {
    }
}
