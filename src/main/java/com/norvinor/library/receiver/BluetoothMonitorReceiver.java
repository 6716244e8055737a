/*
 * Listens for Bluetooth adapter-state, connection-state and ACL connect/disconnect broadcasts and
 * passes the relevant ones to HandleConnectionManager. onReceive first maps each action to a small
 * type code, then a second switch handles that type: it logs each state change, clears the
 * manager's devices when the adapter turns off, and reports connects and disconnects. register
 * must run before unregister, because Android's unregisterReceiver throws for a receiver that is
 * not registered.
 */
package com.norvinor.library.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvinor.library.HandleConnectionManager;
import com.norvinor.library.util.LogUtils;

/**
 * 蓝牙广播监听器
 */
public class BluetoothMonitorReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = BluetoothMonitorReceiver.class.getName();

    /**
     * A null context makes the call do nothing; the receiver then gets no broadcasts.
     */
    public void register(Context context) {
        if (context == null) {
            return;
        }
        IntentFilter intentFilter = createIntentFilter();
        context.registerReceiver(this, intentFilter);
    }

    public void unregister(Context context) {
        if (context == null) {
            return;
        }
        // Only valid after register with the same context; calling it twice throws
        // IllegalArgumentException from Android.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Stays -1 for any action not in the switch, so the second switch matches no case and
        // nothing happens.
        int type = -1;
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                type = 0;
                break;
            case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                type = 1;
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                type = 2;
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                type = 3;
                break;
        }
        switch (type) {
            case 0:
                // A missing extra reads as 0, which matches none of the adapter state cases, so
                // nothing is logged.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        LogUtils.logDebug(LOG_TAG, "蓝牙正在打开");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        LogUtils.logDebug(LOG_TAG, "蓝牙已经打开");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        LogUtils.logDebug(LOG_TAG, "蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        LogUtils.logDebug(LOG_TAG, "蓝牙已经关闭");
                        // Only the fully-off state clears the manager's device list; the
                        // turning-on, on and turning-off states are just logged.
                        HandleConnectionManager.getInstance().clearDevices();
                        break;
                }
                break;
            case 1:
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Both this branch and the ACL branches call the same manager methods, so the
                // manager is told about whichever of these broadcasts arrives for a device.
                int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
                switch (connectionState) {
                    case BluetoothAdapter.STATE_CONNECTING:
                        LogUtils.logDebug(LOG_TAG, "蓝牙设备连接状态改变:连接中" + device.getName());
                        break;
                    case BluetoothAdapter.STATE_CONNECTED:
                        LogUtils.logDebug(LOG_TAG, "蓝牙设备连接状态改变:已连接" + device.getName());
                        HandleConnectionManager.getInstance().onDeviceConnected(device);
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTING:
                        LogUtils.logDebug(LOG_TAG, "蓝牙设备连接状态改变:断开中" + device.getName());
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        LogUtils.logDebug(LOG_TAG, "蓝牙设备连接状态改变:已断开" + device.getName());
                        HandleConnectionManager.getInstance().onDeviceDisconnected(device);
                        break;
                }
                break;
            case 2:
                // Both ACL branches read the device from EXTRA_DEVICE and pass it straight on
                // without any state check.
                BluetoothDevice connectedBluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogUtils.logDebug(LOG_TAG, "蓝牙设备已连接:" + connectedBluetoothDevice.getName());
                HandleConnectionManager.getInstance().onDeviceConnected(connectedBluetoothDevice);
                break;
            case 3:
                BluetoothDevice disconnectedBluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogUtils.logDebug(LOG_TAG, "蓝牙设备已断开:" + disconnectedBluetoothDevice.getName());
                HandleConnectionManager.getInstance().onDeviceDisconnected(disconnectedBluetoothDevice);
                break;
        }
    }

    private IntentFilter createIntentFilter() {
        // These four actions must match the cases in onReceive's first switch; an action added
        // here with no case there falls through to type -1 and is ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        return filter;
    }

}
