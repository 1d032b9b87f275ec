// Local stand-in for Firebase Realtime Database's DataSnapshot: an unchanging view of a node of
// the local database, with its children in key order or in the order of the query that made it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Tree.getAt(node, path));
    }

    public boolean exists() {
        return node != null;
    }

    public boolean hasChild(String path) {
        return Tree.getAt(node, path) != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> kids = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                kids.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return kids;
    }

    /** A String, Long, Double, Boolean, or a HashMap of such values; null if absent. */
    public Object getValue() {
        // Objects always come out as HashMaps here, even under keys 0, 1, 2; the real client can
        // return a List for array-like data.
        return Tree.toPlain(node);
    }

    /** The value as String, Integer, Long, Double, Boolean (or their primitives) or a model class. */
    public <T> T getValue(Class<T> type) {
        return Beans.fromNode(node, type);
    }
}
