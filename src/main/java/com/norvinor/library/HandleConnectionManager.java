/*
 * Singleton that tracks connected Bluetooth controllers and shows a toast on each real connect or
 * disconnect. Duplicate reports cause no change and no toast, because add and remove return false
 * when the set is unchanged. Callers get a read-only view of the set.
 */
package com.norvinor.library;

import android.bluetooth.BluetoothDevice;

import com.norvinor.StringIds;
import com.norvinor.library.util.ToastUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 手柄连接管理：保存 BluetoothMonitorReceiver 报告的已连接设备
 */
public class HandleConnectionManager {

    /**
     * The LinkedHashSet keeps connection order and relies on BluetoothDevice equality, so a device
     * reported twice is stored once.
     */
    private final Set<BluetoothDevice> devices = new LinkedHashSet<>();

    private HandleConnectionManager() {
    }

    public static HandleConnectionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class creates the instance on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final HandleConnectionManager INSTANCE = new HandleConnectionManager();
    }

    /**
     * The connected devices, in the order they connected.
     */
    public Set<BluetoothDevice> getDevices() {
        // The unmodifiable wrapper is a live view, not a snapshot: later connects and disconnects
        // show through it.
        return Collections.unmodifiableSet(devices);
    }

    /**
     * Bluetooth was turned off: every device is gone.
     */
    public void clearDevices() {
        // Devices removed here produce no disconnect toast.
        devices.clear();
    }

    /**
     * The receiver reports a connect both by connection state and by ACL event, so the notice is
     * shown only when the device is new.
     */
    public void onDeviceConnected(BluetoothDevice device) {
        if (device != null && devices.add(device)) {
            ToastUtils.showToast(StringIds.handle_connected);
        }
    }

    /**
     * As with connects, a second report of the same disconnect shows no second notice.
     */
    public void onDeviceDisconnected(BluetoothDevice device) {
        if (device != null && devices.remove(device)) {
            ToastUtils.showToast(StringIds.handle_disconnected);
        }
    }
}
