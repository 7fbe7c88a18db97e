// Stand-in for the Firebase Realtime Database client, which no registry here serves: one
// in-memory database for the process, keyed by path.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    /**
     * Keys are flat whole paths, so a parent path never sees values set beneath it, unlike the
     * real tree.
     */
    final Map<String, Object> values = new HashMap<>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    List<ValueEventListener> listenersAt(String path) {
        if (!listeners.containsKey(path)) listeners.put(path, new ArrayList<ValueEventListener>());
        return listeners.get(path);
    }
}
