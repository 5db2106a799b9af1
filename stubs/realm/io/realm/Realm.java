/*
 * A small working replacement for Realm's Java API, which needs native libraries and a Gradle
 * bytecode step; only the members DataManagerRealm and DeviceInfo use.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Objects;

/**
 * One open use of the database of a configuration. Every instance of the same configuration sees
 * the same objects. A write transaction saves the database file on commit and returns the objects
 * to their state at beginTransaction on cancel.
 */
public class Realm {

    private static Context sContext;
    private static RealmConfiguration sDefaultConfiguration;

    private final RealmConfiguration mConfiguration;
    /** The objects at beginTransaction; null outside a transaction. */
    private String mRollback;
    private boolean mIsClosed;

    private Realm(RealmConfiguration configuration) {
        mConfiguration = configuration;
    }

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
    }

    static synchronized File getFilesDir() {
        if (sContext == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return sContext.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (sDefaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration first");
        }
        // Every call gives a new instance, and init sets no default configuration. Realm Java does
        // both differently.
        return new Realm(sDefaultConfiguration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(mConfiguration, clazz);
    }

    /**
     * Stores a new object of the class with the given value in its @PrimaryKey field; throws a
     * RealmException when a stored object already has that value.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Field key = null;
        for (Field field : RealmConfiguration.fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                key = field;
            }
        }
        if (key == null) {
            throw new RealmException(clazz.getSimpleName() + " has no primary key");
        }
        // This works outside a write transaction, while Realm throws there.
        synchronized (mConfiguration) {
            for (E object : mConfiguration.objects(clazz)) {
                if (Objects.equals(RealmConfiguration.get(key, object), primaryKeyValue)) {
                    throw new RealmException("Primary key value already exists: " + primaryKeyValue);
                }
            }
            try {
                E object = clazz.getDeclaredConstructor().newInstance();
                key.set(object, primaryKeyValue);
                mConfiguration.add(object);
                return object;
            } catch (ReflectiveOperationException e) {
                throw new RealmException("Cannot create " + clazz.getSimpleName(), e);
            }
        }
    }

    public void beginTransaction() {
        mRollback = mConfiguration.dump();
    }

    public void commitTransaction() {
        mConfiguration.save();
        mRollback = null;
    }

    public void cancelTransaction() {
        mConfiguration.load(mRollback);
        mRollback = null;
    }

    public void close() {
        mIsClosed = true;
    }

    public boolean isClosed() {
        return mIsClosed;
    }
}
