/*
 * Stand-in for a Firebase Realtime Database reference, which is not served here: a path in the
 * in-memory tree of FirebaseDatabase, where each inner node is a map from child key to value.
 */
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class DatabaseReference {
    private final Map<String, Object> tree;
    private final String path;

    DatabaseReference(Map<String, Object> tree, String path) {
        this.tree = tree;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(tree, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A child under a new unique key. */
    public DatabaseReference push() {
        return child(UUID.randomUUID().toString());
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        synchronized (tree) {
            Map<String, Object> node = tree;
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node.get(keys[i]);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(keys[i], next);
                }
                node = (Map<String, Object>) next;
            }
            node.put(keys[keys.length - 1], value);
        }
    }

    /** The value stored at this path: a map of children for an inner node, null where none is. */
    @SuppressWarnings("unchecked")
    public Object getValue() {
        synchronized (tree) {
            Object node = tree;
            for (String key : path.split("/")) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<String, Object>) node).get(key);
            }
            return node;
        }
    }
}
