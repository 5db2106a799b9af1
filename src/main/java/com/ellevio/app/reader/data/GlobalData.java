/*
 * Holds app-wide static state and a two-level cache of settings. Per-reader settings live in
 * memory maps keyed by the same name as that reader's preferences file. getDeviceConfig fills a
 * key lazily from that file or the default, putDeviceConfig changes only memory, and
 * saveDeviceConfig writes the reader's cached map back. Global settings in mConfigs stay in memory
 * only. Every config method is synchronized on the class, which guards both shared maps.
 */
package com.ellevio.app.reader.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellevio.app.reader.device.ATEAReaderManager;
import com.ellevio.app.reader.types.FileDataFormatType;
import com.ellevio.app.reader.types.FileDataSeperatorType;
import com.ellevio.app.reader.util.SoundPlayer;
import com.ellevio.lib.types.DeviceType;

import java.util.HashMap;
import java.util.Map;

/**
 * State shared by every screen: the registered readers, the device store, the sound player, the
 * Bluetooth capabilities, and the settings kept per reader (model and address) and globally. The
 * launcher fills it before any other screen starts.
 */
public class GlobalData {

    public static ATEAReaderManager ReaderManager;
    public static DataManagerRealm DataManager;
    public static SoundPlayer PlaySound;

    public static boolean isSupportBluetooth;
    public static boolean isSupportBluetoothLe;
    public static boolean isEnableBluetooth;

    /**
     * The type code fills %d and the address fills %s, so code 3 gives "device_config_3_" followed
     * by the address; it names both the cache entry and the preferences file.
     */
    private static final String DEVICE_CONFIG_NAME = "device_config_%d_%s";

    /**
     * Every per-reader setting with its type and the value a reader never configured gets.
     */
    private static final Map<String, Object> DEVICE_CONFIG_DEFAULTS = new HashMap<>();

    static {
        // The type of each default decides how a stored value is read and saved: Boolean and
        // Integer go through preferences, any other type is only cached.
        DEVICE_CONFIG_DEFAULTS.put("tag speed", false);
        DEVICE_CONFIG_DEFAULTS.put("rfid tag display pc", true);
        DEVICE_CONFIG_DEFAULTS.put("rfid tag display epc ascii string", false);
        DEVICE_CONFIG_DEFAULTS.put("KEY_RFID_BARCODE_OPTION_FILE_DATA_FORMAT", new FileDataFormatType().getValue());
        DEVICE_CONFIG_DEFAULTS.put("KEY_RFID_BARCODE_OPTION_FILE_DATA_SEPERATOR_TYPE", FileDataSeperatorType.Comma.getCode());
        DEVICE_CONFIG_DEFAULTS.put("restart time", 0);
        DEVICE_CONFIG_DEFAULTS.put("LIMITED TAG COUNT", 0);
        DEVICE_CONFIG_DEFAULTS.put("battery logging", false);
        DEVICE_CONFIG_DEFAULTS.put("BATTERY_INTERVAL", 3000);
    }

    /**
     * One map per reader name, holding only the keys read or put since start.
     */
    private static final Map<String, Map<String, Object>> mDeviceConfigs = new HashMap<>();
    private static final Map<String, Object> mConfigs = new HashMap<>();

    /**
     * Creates and registers an empty map on first use; it is not synchronized itself and is
     * reached only through the synchronized methods.
     */
    private static Map<String, Object> deviceConfig(DeviceType type, String address) {
        String name = String.format(DEVICE_CONFIG_NAME, type.getCode(), address);
        Map<String, Object> config = mDeviceConfigs.get(name);
        if (config == null) {
            config = new HashMap<>();
            mDeviceConfigs.put(name, config);
        }
        return config;
    }

    /**
     * A setting not yet read is loaded from the reader's stored settings, or takes its default.
     */
    public static synchronized Object getDeviceConfig(Context ctx, DeviceType type, String address, String key) {
        Map<String, Object> config = deviceConfig(type, address);
        if (!config.containsKey(key)) {
            SharedPreferences prefs = ctx.getSharedPreferences(String.format(DEVICE_CONFIG_NAME, type.getCode(), address), Context.MODE_PRIVATE);
            // A key with no default gets null, and a default that is neither Boolean nor Integer
            // is cached unchanged; either way that value is stored, so later calls return it
            // without rereading.
            Object value = DEVICE_CONFIG_DEFAULTS.get(key);
            if (value instanceof Boolean) {
                value = prefs.getBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                value = prefs.getInt(key, (Integer) value);
            }
            config.put(key, value);
        }
        return config.get(key);
    }

    /**
     * Nothing is stored until saveDeviceConfig runs for the same reader.
     */
    public static synchronized void putDeviceConfig(DeviceType type, String address, String key, Object value) {
        deviceConfig(type, address).put(key, value);
    }

    /**
     * Only cached Boolean and Integer entries are written; the result is commit's synchronous
     * success flag.
     */
    public static synchronized boolean saveDeviceConfig(Context ctx, DeviceType type, String address) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(String.format(DEVICE_CONFIG_NAME, type.getCode(), address), Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : deviceConfig(type, address).entrySet()) {
            if (entry.getValue() instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
            } else if (entry.getValue() instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) entry.getValue());
            }
        }
        return editor.commit();
    }

    public static synchronized void putConfig(String key, Object value) {
        mConfigs.put(key, value);
    }

    /**
     * A key mapped to null is treated the same as a missing key.
     */
    public static synchronized Object getConfig(String key, Object defaultValue) {
        Object value = mConfigs.get(key);
        return value == null ? defaultValue : value;
    }
}
