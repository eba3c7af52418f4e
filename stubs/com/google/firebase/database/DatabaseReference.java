// Replacement for the Firebase Realtime Database (not served here): a path to one node of the tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String[] names;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/"))
            if (!part.isEmpty()) parts.add(part);
        this.names = parts.toArray(new String[0]);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, String.join("/", names) + "/" + path);
    }

    /**
     * Writes at once and returns nothing, unlike Firebase, which returns a Task.
     */
    public void setValue(Object value) {
        JsonElement tree = value == null ? null : new Gson().toJsonTree(value);
        database.write(names, tree == null || tree.isJsonNull() ? null : tree);
    }

    /**
     * Reads when called rather than when delivered; onCancelled is never called.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(database.read(names));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
