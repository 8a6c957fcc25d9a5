/*
 * Stand-in for the Firebase Realtime Database, which is not served here: one in-memory tree per
 * process, nothing is sent anywhere.
 */
package com.google.firebase.database;

import java.util.LinkedHashMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private final DatabaseReference root = new DatabaseReference(new LinkedHashMap<String, Object>(), "");

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return root;
    }
}
