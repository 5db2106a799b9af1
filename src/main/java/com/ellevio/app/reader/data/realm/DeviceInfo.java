/*
 * Stores a device record with Realm, holding a name, a MAC, an address, two integer type codes and
 * an auto-connect flag, all read and written through plain getters and setters. Once Realm manages
 * the object, its setters must run inside a write transaction.
 */
package com.ellevio.app.reader.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DeviceInfo extends RealmObject {
    /**
     * Realm keeps this key unique among stored DeviceInfo objects, so inserting a second object
     * with the same key fails unless it is written as an update.
     */
    @PrimaryKey
    private String compositKey;
    private String Name;
    private String Mac;
    private String Address;
    private int DevType;
    private int ConnType;
    private boolean IsAutoConnect;

    public String getCompositKey() {
        return compositKey;
    }

    public void setCompositKey(String compositKey) {
        this.compositKey = compositKey;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getMac() {
        return Mac;
    }

    public void setMac(String mac) {
        this.Mac = mac;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        this.Address = address;
    }

    public int getDevType() {
        return DevType;
    }

    public void setDevType(int devType) {
        this.DevType = devType;
    }

    public int getConnType() {
        return ConnType;
    }

    public void setConnType(int connType) {
        this.ConnType = connType;
    }

    /**
     * The getter and setter leave out the Is prefix of the field they wrap.
     */
    public boolean getAutoConnect() {
        return IsAutoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.IsAutoConnect = autoConnect;
    }
}
