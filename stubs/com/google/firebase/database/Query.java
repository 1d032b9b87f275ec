// Local stand-in for Firebase Realtime Database's Query: a path of the local database with an
// optional child to order by, bounds on that child's value and a count limit. Each call returns
// a new Query; the listeners get snapshots whose children come in that order (see FirebaseDatabase).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private String orderBy;
    private boolean hasStart, hasEnd;
    private Object start, end;
    private int limit = -1;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.orderBy = orderBy;
        q.hasStart = hasStart;
        q.start = start;
        q.hasEnd = hasEnd;
        q.end = end;
        q.limit = limit;
        return q;
    }

    public Query orderByChild(String child) {
        // A second orderBy call just replaces the first here; the real client throws an
        // IllegalArgumentException.
        Query q = copy();
        q.orderBy = child;
        return q;
    }

    public Query startAt(String value) {
        Query q = copy();
        q.hasStart = true;
        q.start = value;
        return q;
    }

    public Query endAt(String value) {
        Query q = copy();
        q.hasEnd = true;
        q.end = value;
        return q;
    }

    public Query equalTo(String value) {
        return startAt(value).endAt(value);
    }

    public Query equalTo(boolean value) {
        Query q = copy();
        q.hasStart = q.hasEnd = true;
        q.start = q.end = value;
        return q;
    }

    public Query limitToFirst(int limit) {
        Query q = copy();
        // Any limit is taken here: 0 keeps no children, so the snapshot holds null, and a negative
        // one means no limit; the real client throws an IllegalArgumentException unless the limit
        // is positive.
        q.limit = limit;
        return q;
    }

    /** Calls back on the main looper now and again after each change of the data it covers. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    /** Calls back once, later, on the main looper. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, false);
    }

    /** The data this query covers in the given tree, children ordered and filtered. */
    DataSnapshot snapshot(Object root) {
        Object node = Tree.getAt(root, path);
        boolean filtered = orderBy != null || limit >= 0;
        if (filtered && node instanceof Map) {
            List<Map.Entry<String, Object>> kids = new ArrayList<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, Object> kid = (Map.Entry<String, Object>) e;
                Object v = orderBy == null ? null : Tree.getAt(kid.getValue(), orderBy);
                if (hasStart && Tree.compareValues(v, start) < 0) continue;
                if (hasEnd && Tree.compareValues(v, end) > 0) continue;
                kids.add(kid);
            }
            if (orderBy != null) {
                // Stable, so children with equal values keep their key order.
                Collections.sort(kids, new Comparator<Map.Entry<String, Object>>() {
                    @Override
                    public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                        return Tree.compareValues(Tree.getAt(a.getValue(), orderBy), Tree.getAt(b.getValue(), orderBy));
                    }
                });
            }
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> kid : kids) {
                if (limit >= 0 && result.size() >= limit) break;
                result.put(kid.getKey(), kid.getValue());
            }
            node = result.isEmpty() ? null : result;
        }
        return new DataSnapshot(new DatabaseReference(db, path), node);
    }
}
