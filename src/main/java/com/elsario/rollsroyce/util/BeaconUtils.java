/*
 * Static helpers for checking Bluetooth, asking the user to enable it, and matching a scanned
 * beacon against an app beacon.
 */
package com.elsario.rollsroyce.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.elsario.rollsroyce.data.model.beacons.RRBeacon;

import org.altbeacon.beacon.Beacon;

public class BeaconUtils {

    public static boolean checkBluetoothAvailability(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        // True only when the device has an adapter and it is switched on.
        return adapter != null && adapter.isEnabled();
    }

    public static void enableBluetooth(Activity activity) {
        if (!checkBluetoothAvailability(activity)) {
            //enable bluetooth
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The result reaches the activity's onActivityResult with request code 36534.
            activity.startActivityForResult(intent, 36534);
        }
    }

    public static boolean isEqual(Beacon altBeacon, RRBeacon rrBeacon) {
        // Compares only major (id2) and minor (id3); the first identifier is ignored.
        return altBeacon.getId2().toInt() == rrBeacon.getMajor()
                && altBeacon.getId3().toInt() == rrBeacon.getMinor();
    }

}
