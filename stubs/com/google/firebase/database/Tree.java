// Part of the local stand-in for Firebase Realtime Database: the stored tree and its rules.
// A node is null (absent), a String, Long, Double, Boolean, or a TreeMap of child nodes in key
// order. Stored maps are never changed after they are published: a write copies the maps along
// its path, so a snapshot can hold on to a node as it was.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

final class Tree {
    private Tree() {
    }

    /** Keys that are 32-bit integers come first, in numeric order, then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private static Integer asInt(String s) {
        int start = s.startsWith("-") ? 1 : 0;
        if (s.length() == start || s.length() > 11) return null;
        for (int i = start; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return null;
        }
        try {
            int n = Integer.parseInt(s);
            return String.valueOf(n).equals(s) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Splits a path on '/', dropping empty parts, so "a/b/", "/a//b" and "a/b" are the same. */
    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    static String join(String parent, String child) {
        StringBuilder b = new StringBuilder(parent);
        for (String s : segments(child)) {
            if (b.length() > 0) b.append('/');
            b.append(s);
        }
        return b.toString();
    }

    static Object getAt(Object node, String path) {
        for (String key : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Returns a copy of node with value put at the path; empty maps are dropped. */
    @SuppressWarnings("unchecked")
    static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = node instanceof TreeMap
                ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<String, Object>(KEY_ORDER);
        Object child = setAt(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    /**
     * Turns a value handed to setValue or updateChildren into a stored node: whole numbers become
     * Long, ServerValue.TIMESTAMP becomes now, maps become child maps, other objects go
     * through their getters (Beans).
     */
    static Object toNode(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0e18) return (long) d;
            return d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Map) {
            if (ServerValue.TIMESTAMP.equals(value)) return now;
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toNode(e.getValue(), now);
                // Keys are turned into strings here; the real client throws a DatabaseException
                // for a map whose keys are not Strings.
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        return toNode(Beans.toMap(value), now);
    }

    /** A mutable copy of a node, as getValue() hands it out: maps become HashMaps. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            out.put((String) e.getKey(), toPlain(e.getValue()));
        }
        return out;
    }

    /** Query order of values: absent, then false/true, then numbers, then strings, then maps. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }

    /** Plain Java values (maps, lists, strings, numbers, booleans) from parsed JSON. */
    static Object fromJson(Object json) throws org.json.JSONException {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, fromJson(o.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(fromJson(a.get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
