/*
 * Stand-in for DatabaseReference of FirebaseDatabase, a cloud database that no registry serves
 * here: a replacement written from the app's callers. It names a path in the in-memory tree.
 */
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** A child of this path under a new unique key. */
    public DatabaseReference push() {
        return new DatabaseReference(database, path + "/" + database.newPushKey());
    }

    public void setValue(Object value) {
        database.setValue(path, value);
    }
}
