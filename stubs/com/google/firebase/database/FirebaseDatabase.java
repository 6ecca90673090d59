// Stand-in for Firebase Realtime Database: the server's data is a local JSON file, named by the
// system property kitsilano.firebase.data and read afresh on each getReference().
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final String DATA_PROPERTY = "kitsilano.firebase.data";
    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The root, holding the tree as the file has it now (empty when there is no file). */
    public DatabaseReference getReference() {
        String path = System.getProperty(DATA_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return new DatabaseReference(null);
        }
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            return new DatabaseReference(convert(new JSONTokener(text).nextValue()));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read database file " + path, e);
        }
    }

    // JSON to the database's value types. Like the real database, null and empty nodes are absent.
    private static Object convert(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> node = new TreeMap<>(DataSnapshot.KEY_ORDER);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                putChild(node, key, convert(object.get(key)));
            }
            return node.isEmpty() ? null : node;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            // Arrays become maps keyed "0", "1" and so on, and getValue gives that map; the real
            // database may give a List.
            Map<String, Object> node = new TreeMap<>(DataSnapshot.KEY_ORDER);
            for (int i = 0; i < array.length(); i++) {
                putChild(node, String.valueOf(i), convert(array.get(i)));
            }
            return node.isEmpty() ? null : node;
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        if (json instanceof String || json instanceof Boolean) {
            return json;
        }
        return null; // JSONObject.NULL
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        if (value != null) {
            node.put(key, value);
        }
    }
}
