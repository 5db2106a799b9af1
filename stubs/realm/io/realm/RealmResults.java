/*
 * A small working replacement for Realm's Java API, which needs native libraries and a Gradle
 * bytecode step; only the members DataManagerRealm and DeviceInfo use.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The objects a query found, in stored order (a read-only list taken when the query ran).
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> mItems;

    RealmResults(List<E> items) {
        mItems = items;
    }

    @Override
    public E get(int index) {
        return mItems.get(index);
    }

    @Override
    public int size() {
        return mItems.size();
    }
}
