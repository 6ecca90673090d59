// Stand-in for a Firebase Realtime Database snapshot: an immutable view of the data at a location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    /** Keys that are both integers sort numerically, others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = asLong(a);
        Long y = asLong(b);
        int c = x != null && y != null ? x.compareTo(y) : 0;
        return c != 0 ? c : a.compareTo(b);
    };

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(valueAt(value, path));
    }

    public boolean hasChild(String path) {
        return valueAt(value, path) != null;
    }

    /** Long, Double, String, Boolean, a Map for a node, or null when there is no data. */
    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        // Numbers and booleans become their text here; the real snapshot throws DatabaseException
        // when asked for a String.
        if (value != null && type == String.class && !(value instanceof Map)) {
            return type.cast(String.valueOf(value));
        }
        return type.cast(value);
    }

    static Object valueAt(Object value, String path) {
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            value = value instanceof Map ? ((Map<?, ?>) value).get(part) : null;
        }
        return value;
    }

    private static Long asLong(String key) {
        try {
            return Long.parseLong(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
