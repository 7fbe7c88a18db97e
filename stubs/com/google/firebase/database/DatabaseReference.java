// Stand-in for the Firebase Realtime Database client: a path in the in-memory FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        // As the real client does, a path may not hold '.', '#', '$', '[' or ']'.
        if (path.matches(".*[.#$\\[\\]].*")) throw new IllegalArgumentException("Invalid path: " + path);
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    public void setValue(Object value) {
        database.values.put(path, value);
        // Only listeners on this exact path are told; the real client also tells listeners on
        // enclosing and nested paths.
        for (ValueEventListener listener : new ArrayList<>(database.listenersAt(path))) tell(listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listenersAt(path).add(listener);
        tell(listener);
        return listener;
    }

    // Answers on the main thread, as the real client does.
    private void tell(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(database.values.get(path));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}
