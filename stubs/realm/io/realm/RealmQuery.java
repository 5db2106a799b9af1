/*
 * A small working replacement for Realm's Java API, which needs native libraries and a Gradle
 * bytecode step; only the members DataManagerRealm and DeviceInfo use.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A query over the stored objects of one class; equalTo conditions are joined with AND and name
 * the model's declared fields.
 */
public class RealmQuery<E extends RealmObject> {

    private final RealmConfiguration mStore;
    private final Class<E> mClass;
    private final List<Field> mFields = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    RealmQuery(RealmConfiguration store, Class<E> clazz) {
        mStore = store;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value);
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Results are a fixed list taken when this runs, unlike Realm, whose findAll results update
     * live.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(find());
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        mFields.add(RealmConfiguration.field(mClass, fieldName));
        mValues.add(value);
        return this;
    }

    private List<E> find() {
        List<E> found = new ArrayList<>();
        for (E object : mStore.objects(mClass)) {
            boolean match = true;
            for (int i = 0; i < mFields.size() && match; i++) {
                match = Objects.equals(RealmConfiguration.get(mFields.get(i), object), mValues.get(i));
            }
            if (match) {
                found.add(object);
            }
        }
        return found;
    }
}
