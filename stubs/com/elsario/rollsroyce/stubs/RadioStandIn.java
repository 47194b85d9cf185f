package com.elsario.rollsroyce.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.service.StartRMData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Bluetooth radio and the beacon library's scanning service, which a Robolectric
 * host has no hardware for. It switches Bluetooth LE on, answers the library's bind with a
 * messenger that takes its start and stop requests, and hands what it is fed (region entry, lists
 * of beacons with their RSSI) to the notifiers that the app set on the real BeaconManager, as the
 * library does after a scan.
 */
public class RadioStandIn {

    private final BeaconManager beaconManager;
    private final List<Region> monitoredRegions = new ArrayList<>();

    public RadioStandIn(Application application) {
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothManager bluetooth = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetooth.getAdapter().enable();
        // Keeps the regions the library asks it to monitor; what a scan would find is fed by hand.
        Messenger scanner = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message message) {
                if (message.what == BeaconService.MSG_START_MONITORING) {
                    monitoredRegions.add(((StartRMData) message.obj).getRegionData());
                } else if (message.what == BeaconService.MSG_STOP_MONITORING) {
                    monitoredRegions.remove(((StartRMData) message.obj).getRegionData());
                }
            }
        });
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, BeaconService.class), scanner.getBinder());
        beaconManager = BeaconManager.getInstanceForApplication(application);
    }

    /** Tells every monitor notifier that each monitored region was entered. */
    public void enterRegion() {
        for (Region region : new ArrayList<>(monitoredRegions)) {
            for (MonitorNotifier notifier : new ArrayList<>(beaconManager.getMonitoringNotifiers())) {
                notifier.didEnterRegion(region);
            }
        }
    }

    /** Hands one scan's beacons that each ranged region matches to every range notifier. */
    public void range(Beacon... beacons) {
        for (Region region : new ArrayList<>(beaconManager.getRangedRegions())) {
            List<Beacon> matched = new ArrayList<>();
            for (Beacon beacon : beacons) {
                if (region.matchesBeacon(beacon)) {
                    matched.add(beacon);
                }
            }
            for (RangeNotifier notifier : new ArrayList<>(beaconManager.getRangingNotifiers())) {
                notifier.didRangeBeaconsInRegion(matched, region);
            }
        }
    }

    /** An iBeacon as a scan reports it. */
    public static Beacon beacon(String proximityId, int major, int minor, int rssi) {
        return new Beacon.Builder().setId1(proximityId).setId2(String.valueOf(major))
                .setId3(String.valueOf(minor)).setRssi(rssi).setTxPower(-59).build();
    }
}
