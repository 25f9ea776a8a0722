/*
 * Stand-in for FirebaseDatabase, a cloud database that no registry serves here: a replacement
 * written from the app's callers. The database is an in-memory tree of maps in this process.
 */
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    // each node is a Map from child key to child node or value
    private final Map<String, Object> root = new LinkedHashMap<>();
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    private FirebaseDatabase() {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    // unique in this process and in the order of pushing
    synchronized String newPushKey() {
        pushCount++;
        return String.format("%013d%06d", System.currentTimeMillis(), pushCount);
    }

    // Keeps the value at the path, making the nodes above it; a value met on the way is replaced.
    @SuppressWarnings("unchecked")
    synchronized void setValue(String path, Object value) {
        String[] keys = path.split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(keys[i], child);
            }
            node = (Map<String, Object>) child;
        }
        node.put(keys[keys.length - 1], value);
    }
}
