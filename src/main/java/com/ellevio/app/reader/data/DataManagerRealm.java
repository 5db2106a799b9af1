/*
 * Stores a list of reader devices in a Realm database and reads it back as DeviceItem objects. The
 * constructor initialises Realm and sets a default configuration, and every public method then
 * takes the default instance through RealmDB.getInstance. Each method does its work, in a
 * transaction for writes, and closes the instance before returning on every path after it was
 * obtained. Failures are logged and turned into an empty list, false or null instead of being
 * thrown. The constructor must run before any other method, because getInstance relies on the
 * default configuration set there.
 */
package com.ellevio.app.reader.data;

import android.content.Context;

import com.ellevio.app.reader.data.realm.DeviceInfo;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.util.diagnotics.ATLog;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;

import java.security.SecureRandom;
import java.util.ArrayList;

public class DataManagerRealm {
    private static final String TAG = "DataManagerRealm";

    private static final String DB_NAME = "ATIDReaderDemo.realm";

    /**
     * Evaluates to 2 and is passed to schemaVersion in intialize.
     */
    private static final int DB_VERSION = (1 + 1);

    /**
     * Passed as the level argument of every ATLog.i call in this class.
     */
    private static final int INFO = 3;

    /******************************************************************************************
     * Member Variable(s)
     ******************************************************************************************/
    RealmDB mDB;

    /******************************************************************************************
     * Constructor(s)
     ******************************************************************************************/

    public DataManagerRealm(Context c) {

        // The RealmDB constructor calls Realm.init, and intialize then registers the default
        // configuration. This order matters because the configuration is built only after Realm
        // has been initialised with the context.
        mDB = new RealmDB(c);
        mDB.intialize();
    }

    /******************************************************************************************
     * Public Method(s)
     ******************************************************************************************/

    public void destroy() {

        // Obtains the default instance and closes it only if it is still open. A null or already
        // closed instance skips the close but still logs the final message.
        Realm realm = Realm.getDefaultInstance();
        if (null != realm && false == realm.isClosed()) {

            realm.close();
            ATLog.i(TAG, INFO, "INFO. destroy() - close to realm db");
        }

        ATLog.i(TAG, INFO, "INFO. destroy()");
    }

    public ArrayList<DeviceItem> getDeviceItemList() {

        ArrayList<DeviceItem> items = new ArrayList<DeviceItem>();
        Realm instance = null;
        try {
            // Realm.getDefaultInstance throws if no default configuration is set. That case lands
            // in the catch and yields an empty list, as does a null instance.
            instance = mDB.getInstance();
            if (null == instance) {

                ATLog.e(TAG, "ERROR. getDeviceItemList() - realm instance is null");
                return items;
            }

        } catch (Exception ex) {

            ATLog.e(TAG, ex, "ERROR. getDeviceItemList() - Failed to get realm instance");
            return items;
        }

        // The query runs outside the try block, so an exception thrown here propagates to the
        // caller rather than producing an empty list.
        RealmResults<DeviceInfo> results = instance.where(DeviceInfo.class).findAll();

        try {

            // Each stored row is converted into a DeviceItem, with the device and connection type
            // codes turned back into their enum types.
            for (DeviceInfo item : results) {

                DeviceItem device = new DeviceItem(
                        DeviceType.valueOf(item.getDevType()),
                        ConnectType.valueOf(item.getConnType()),
                        item.getName(),
                        item.getMac(),
                        item.getAddress(),
                        item.getAutoConnect()
                );

                items.add(device);
            }

        } catch (RealmException ex) {

            ATLog.e(TAG, ex, "ERROR. getDeviceItemList() - Failed to get device item list");
            // A RealmException midway through the loop discards the rows already converted, so the
            // caller gets all rows or none.
            items.clear();
            instance.close();
            return items;
        }

        instance.close();

        ATLog.i(TAG, INFO, "INFO. getDeviceItemList() - [%d]", items.size());
        return items;
    }

    public boolean insertDevice(DeviceItem item) {

        Realm instance = null;

        try {
            instance = mDB.getInstance();
            if (null == instance) {

                ATLog.e(TAG, "ERROR. insertDevice([%s]) - realm instance is null", item.toString());
                return false;
            }

        } catch (Exception ex) {

            ATLog.e(TAG, ex, "ERROR. insertDevice([%s]) - Failed to get realm instance", item.toString());
            return false;
        }

        // Starts the write transaction. Every later path either commits it or cancels it before
        // the instance is closed.
        instance.beginTransaction();

        try {
            // The primary key concatenates name, address and connection type code. For example,
            // name "R1", address "AB" and a code of 3 give "R1AB3", so the same name and address
            // over a different connection type produce a distinct row.
            String id = item.getName() + item.getAddress() + Integer.toString(item.getConnectType().getCode());
            // createObject needs a class with a primary key. Inserting an id that already exists
            // throws, which is handled by the catch below, so a duplicate device yields false and
            // nothing is written.
            DeviceInfo newItem = instance.createObject(DeviceInfo.class, id);

            newItem.setName(item.getName());
            newItem.setMac(item.getMac());
            newItem.setAddress(item.getAddress());
            newItem.setDevType(item.getType().getCode());
            newItem.setConnType(item.getConnectType().getCode());
            newItem.setAutoConnect(item.getAutoConnect());

        } catch (Exception ex) {

            ATLog.e(TAG, ex, "ERROR. insertDevice([%s]) - Failed to insert item", item.toString());

            // The transaction is cancelled before the close so no partial object is left pending.
            instance.cancelTransaction();

            if (null != instance && !instance.isClosed()) {

                instance.close();
            }

            return false;
        }

        instance.commitTransaction();
        instance.close();

        ATLog.i(TAG, INFO, "INFO. insertDevice([%s])", item.toString());
        return true;
    }

    public boolean updateDevice(DeviceItem item) {

        Realm instance = null;

        try {

            instance = mDB.getInstance();
            if (null == instance) {

                ATLog.e(TAG, "ERROR. insertDevice([%s]) - realm instance is null", item.toString());
                return false;
            }

        } catch (Exception ex) {

            ATLog.e(TAG, ex, "ERROR. insertDevice([%s]) - Failed to get realm instance", item.toString());
            return false;
        }

        instance.beginTransaction();

        DeviceInfo find;
        try {

            // Matches on Name and Address only and takes the first hit; a null result cancels the
            // transaction and returns false before the setters below.
            find = instance.where(DeviceInfo.class).equalTo("Name", item.getName()).equalTo("Address", item.getAddress()).findFirst();

        } catch (Exception ex) {

            ATLog.e(TAG, ex, "ERROR. insertDevice([%s]) - Failed to insert item", item.toString());

            instance.cancelTransaction();

            if (null != instance && !instance.isClosed()) {

                instance.close();
            }

            return false;
        }

        // No matching row cancels the transaction and returns false, so update never creates a new
        // device.
        if (null == find) {

            ATLog.e(TAG, "ERROR. updateDevice([%s]) - item not found", item.toString());
            instance.cancelTransaction();
            instance.close();
            return false;
        }

        // Name and Address are rewritten with the values that were just used to find the row, so
        // they stay the same. Only Mac, device type, connection type and auto-connect actually
        // change.
        find.setName(item.getName());
        find.setMac(item.getMac());
        find.setAddress(item.getAddress());
        find.setDevType(item.getType().getCode());
        find.setConnType(item.getConnectType().getCode());
        find.setAutoConnect(item.getAutoConnect());

        instance.commitTransaction();
        instance.close();

        ATLog.i(TAG, INFO, "INFO. updateDevice([%s])", item.toString());
        return true;
    }

    public boolean deleteDevice(String name, String address) {

        Realm instance = null;

        try {

            instance = mDB.getInstance();
            if (null == instance) {

                ATLog.e(TAG, "ERROR. deleteDevice([%s], [%s]) - realm instance is null", name, address);
                return false;
            }

        } catch (Exception ex) {

            ATLog.e(TAG, ex, "ERROR. deleteDevice([%s], [%s]) - Failed to get realm instance", name, address);
            return false;
        }

        instance.beginTransaction();

        DeviceInfo find;
        try {

            // The lookup uses the same Name and Address match as updateDevice, and only the first
            // match is deleted.
            find = instance.where(DeviceInfo.class).equalTo("Name", name).equalTo("Address", address).findFirst();

        } catch (Exception ex) {

            ATLog.e(TAG, ex, "ERROR. deleteDevice([%s], [%s]) - Failed to get device item list", name, address);

            instance.cancelTransaction();

            if (null != instance && !instance.isClosed()) {

                instance.close();
            }

            return false;
        }

        if (null == find) {

            ATLog.e(TAG, "ERROR. deleteDevice([%s], [%s]) - item not found", name, address);
            instance.cancelTransaction();
            instance.close();
            return false;
        }

        // Must run inside the open transaction, and it takes effect only at the commit below.
        find.deleteFromRealm();

        instance.commitTransaction();
        instance.close();

        ATLog.i(TAG, INFO, "INFO. deleteDevice([%s], [%s])", name, address);
        return true;
    }

    public DeviceItem getUsbDeviceInfo() {

        Realm instance = null;
        try {

            instance = mDB.getInstance();
            if (null == instance) {

                ATLog.e(TAG, "ERROR. getUsbDeviceInfo() - realm instance is null");
                return null;
            }

        } catch (Exception ex) {

            ATLog.e(TAG, ex, "ERROR. getUsbDeviceInfo() - Failed to get realm instance");
            return null;
        }

        // A read is wrapped in a transaction here. Every exit path ends it with either a commit or
        // a cancel.
        instance.beginTransaction();

        DeviceItem item = null;
        try {

            // Picks the first row whose connection type is USB. When there is none, find is null
            // and the dereference below throws, which the catch turns into a cancelled transaction
            // and a null return.
            DeviceInfo find = instance.where(DeviceInfo.class).equalTo("ConnType", ConnectType.USB.getCode()).findFirst();

            item = new DeviceItem(
                    DeviceType.valueOf(find.getDevType()),
                    ConnectType.valueOf(find.getConnType()),
                    find.getName(),
                    find.getMac(),
                    find.getAddress(),
                    find.getAutoConnect()
            );

        } catch (Exception ex) {

            ATLog.e(TAG, ex, "ERROR. getUsbDeviceInfo() - Failed to get device item list");

            instance.cancelTransaction();
            if (null != instance && !instance.isClosed()) {

                instance.close();
            }

            return null;
        }

        instance.commitTransaction();
        instance.close();

        ATLog.i(TAG, INFO, "INFO. getUsbDeviceInfo() - [%s]", item.toString());
        return item;
    }


    /******************************************************************************************
     * Private Class(s)
     ******************************************************************************************/
    private class RealmDB {

        /**
         * Set by intialize. It is null until that method runs.
         */
        RealmConfiguration mConfig;

        /******************************************************************************************
         * Constructor(s)
         ******************************************************************************************/

        public RealmDB(Context context) {

            // Realm.init binds Realm to the given context. It has to happen before any
            // RealmConfiguration is built.
            Realm.init(context);
        }

        /******************************************************************************************
         * Public Method(s)
         ******************************************************************************************/

        public void intialize() {

            // Names the database file and sets its schema version. It is then installed as the
            // default, so every Realm.getDefaultInstance call in this class opens this file.
            mConfig = new RealmConfiguration.Builder()
                    .name(DB_NAME)
                    .schemaVersion(DB_VERSION)
                    .build();

            Realm.setDefaultConfiguration(mConfig);
        }

        /******************************************************************************************
         * Private Method(s)
         ******************************************************************************************/

        private byte[] getEncryptionKey() {

            byte[] key = new byte[64];
            SecureRandom rng = new SecureRandom();
            rng.nextBytes(key);

            return key;
        }

        /**
         * Each call returns an instance that the caller must close. The public methods above do
         * that on all their exit paths.
         */
        public Realm getInstance() {

            return Realm.getDefaultInstance();
        }
    }
}
