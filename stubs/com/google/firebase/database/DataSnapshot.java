// Stand-in for the Firebase Realtime Database client: the value stored at a path, or null.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public <T> T getValue(Class<T> type) {
        // This is a plain cast, so numbers are not converted between types as the real client
        // converts them.
        return type.cast(value);
    }
}
