/*
 * A small working replacement for Realm's Java API, which needs native libraries and a Gradle
 * bytecode step; only the members DataManagerRealm and DeviceInfo use.
 */
package io.realm;

import io.realm.exceptions.RealmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A database file under the app's files directory, and the objects it holds. They are read from
 * the file when first used and kept in memory; Realm.commitTransaction writes them back, as JSON
 * (class name to rows of field name and value).
 */
public class RealmConfiguration {

    private final File mFile;
    private Map<String, List<RealmObject>> mObjects;

    private RealmConfiguration(File file) {
        mFile = file;
    }

    public static class Builder {

        private final File mDirectory;
        private String mName = "default.realm";

        public Builder() {
            mDirectory = Realm.getFilesDir();
        }

        public Builder name(String name) {
            mName = name;
            return this;
        }

        /** Accepted and not used: rows are stored by field name, so no migration step exists. */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(mDirectory, mName));
        }
    }

    //region Store, for the package

    private Map<String, List<RealmObject>> stored() {
        if (mObjects == null) {
            try {
                load(mFile.exists() ? new String(Files.readAllBytes(mFile.toPath()), StandardCharsets.UTF_8) : "{}");
            } catch (IOException e) {
                throw new RealmException("Cannot read " + mFile, e);
            }
        }
        return mObjects;
    }

    private List<RealmObject> list(Class<?> clazz) {
        List<RealmObject> list = stored().get(clazz.getName());
        if (list == null) {
            list = new ArrayList<>();
            mObjects.put(clazz.getName(), list);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> objects(Class<E> clazz) {
        return (List<E>) list(clazz);
    }

    synchronized void add(RealmObject object) {
        // Every instance of this configuration sees an added object at once, before commit. Realm
        // shows a transaction's changes to other instances only after it commits.
        list(object.getClass()).add(object);
        object.mStore = this;
    }

    synchronized void remove(RealmObject object) {
        list(object.getClass()).remove(object);
        object.mStore = null;
    }

    /** The stored objects as JSON, the form of the file and of a transaction's rollback point. */
    synchronized String dump() {
        try {
            JSONObject all = new JSONObject();
            for (Map.Entry<String, List<RealmObject>> entry : stored().entrySet()) {
                JSONArray rows = new JSONArray();
                for (RealmObject object : entry.getValue()) {
                    JSONObject row = new JSONObject();
                    for (Field field : fields(object.getClass())) {
                        row.put(field.getName(), get(field, object));
                    }
                    rows.put(row);
                }
                all.put(entry.getKey(), rows);
            }
            return all.toString();
        } catch (JSONException e) {
            throw new RealmException("Cannot write " + mFile, e);
        }
    }

    /** Replaces the objects in memory with those of a dump. */
    synchronized void load(String dump) {
        mObjects = new LinkedHashMap<>();
        try {
            JSONObject all = new JSONObject(dump);
            for (Iterator<String> names = all.keys(); names.hasNext(); ) {
                String name = names.next();
                Class<?> clazz = Class.forName(name, true, RealmConfiguration.class.getClassLoader());
                JSONArray rows = all.getJSONArray(name);
                for (int i = 0; i < rows.length(); i++) {
                    RealmObject object = (RealmObject) clazz.getDeclaredConstructor().newInstance();
                    for (Field field : fields(clazz)) {
                        if (rows.getJSONObject(i).has(field.getName())) {
                            field.set(object, rows.getJSONObject(i).get(field.getName()));
                        }
                    }
                    add(object);
                }
            }
        } catch (JSONException | ReflectiveOperationException e) {
            throw new RealmException("Cannot read " + mFile, e);
        }
    }

    synchronized void save() {
        try {
            Files.write(mFile.toPath(), dump().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RealmException("Cannot write " + mFile, e);
        }
    }

    //endregion

    //region Model fields

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + clazz.getSimpleName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException(field.getName(), e);
        }
    }

    //endregion
}
