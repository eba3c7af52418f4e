// Replacement for the Firebase Realtime Database (not served here): a node's value at one moment.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DataSnapshot {
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    /** The value as the given class, or null for an empty node. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) return null;
        return new Gson().fromJson(value, valueType);
    }
}
