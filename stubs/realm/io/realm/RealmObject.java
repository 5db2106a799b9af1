/*
 * A small working replacement for Realm's Java API, which needs native libraries and a Gradle
 * bytecode step; only the members DataManagerRealm and DeviceInfo use.
 */
package io.realm;

/**
 * Base of the stored model classes. A model's own declared fields are its stored columns; an
 * object made by Realm.createObject or read by a query is the stored object itself, so its setters
 * change the stored values (saved by the next commitTransaction).
 */
public abstract class RealmObject {

    /** The configuration whose store holds this object; null while it is not stored. */
    transient RealmConfiguration mStore;

    public final void deleteFromRealm() {
        if (mStore == null) {
            throw new IllegalStateException("The object is not stored in a Realm");
        }
        // Unlike Realm, this works outside a write transaction.
        mStore.remove(this);
    }
}
