// Replacement for the Firebase Realtime Database (not served here): one in-process JSON tree.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    /**
     * Lives only in this process and starts empty, unlike Firebase, which syncs with a server.
     */
    private final JsonObject root = new JsonObject();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized JsonElement read(String[] names) {
        JsonElement node = root;
        for (String name : names) {
            if (!node.isJsonObject()) return null;
            node = node.getAsJsonObject().get(name);
            if (node == null) return null;
        }
        return node.deepCopy();
    }

    /** Replaces the node at names with value; a null value removes it. */
    synchronized void write(String[] names, JsonElement value) {
        JsonObject parent = root;
        for (int i = 0; i < names.length - 1; i++) {
            JsonElement child = parent.get(names[i]);
            if (child == null || !child.isJsonObject()) {
                child = new JsonObject();
                parent.add(names[i], child);
            }
            parent = child.getAsJsonObject();
        }
        // Emptied parents stay here as empty objects, whereas Firebase drops empty nodes.
        if (value == null) parent.remove(names[names.length - 1]);
        else parent.add(names[names.length - 1], value.deepCopy());
    }
}
