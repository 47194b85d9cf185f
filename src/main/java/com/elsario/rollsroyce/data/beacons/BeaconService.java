/*
 * Runs as an Android service that reads the beacon configuration, monitors one region built from
 * its proximity ID and ranges beacons only while the device is inside that region. onCreate
 * injects dependencies, registers on the Otto bus, loads the config and binds to the
 * BeaconManager; the connect callback starts monitoring, and entering or leaving the region starts
 * or stops ranging. Each ranging pass goes to processRangedBeacons, which attaches the seen
 * beacons to the configured zones, sorts the averaged zones by relative strength and posts them.
 * The closest zone changes only when the lead is large enough; each change is posted on the bus
 * and passed to GateKeeper.
 */
package com.elsario.rollsroyce.data.beacons;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.elsario.rollsroyce.RRApp;
import com.elsario.rollsroyce.data.events.BeaconsRangedEvent;
import com.elsario.rollsroyce.data.events.ClosestBeaconChangedEvent;
import com.elsario.rollsroyce.data.model.beacons.BeaconConfig;
import com.elsario.rollsroyce.data.model.beacons.BeaconZone;
import com.elsario.rollsroyce.data.model.beacons.RRBeacon;
import com.elsario.rollsroyce.data.prefs.GateKeeper;
import com.elsario.rollsroyce.util.BeaconUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

import timber.log.Timber;

public class BeaconService extends Service implements BeaconConsumer, MonitorNotifier {

    /**
     * The four injected fields are null until RRApp.get(this).inject(this) runs in onCreate.
     */
    @Inject
    BeaconManager beaconManager;
    @Inject
    Bus bus;
    @Inject
    BeaconController beaconController;
    @Inject
    GateKeeper gateKeeper;

    /**
     * Stays null when the config could not be read, and then the manager is never bound.
     */
    private Region mRegion;

    private BeaconConfig mBeaconConfig;
    /**
     * Holds the averaged zones from the last useful ranging pass, strongest first; it starts as an
     * empty list rather than null.
     */
    private List<BeaconZone> mBeaconZones = Collections.emptyList();

    /**
     * The zone currently reported as closest; after the first pass it changes only under the rule
     * in hasSignificantDistance.
     */
    private BeaconZone mClosestBeaconZone;
    /**
     * The last zone for which a change was propagated, compared with equals so the same zone is
     * not announced twice in a row.
     */
    private BeaconZone mPreviousClosestBeaconZone;

    private final IBinder mBinder = new BeaconBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before bus.register and the config read, because both use injected fields.
        RRApp.get(this).inject(this);
        bus.register(this);

        try {
            // An IOException is only logged, which leaves mBeaconConfig null, so no region is
            // built and no binding happens.
            mBeaconConfig = beaconController.getBeaconConfig();
        } catch (IOException e) {
            Timber.e(e, e.getMessage() + "");
        }

        if (mBeaconConfig != null) {
            String proximityId = mBeaconConfig.getProximityId();
            // Only the first identifier is set; the null second and third identifiers match any
            // value.
            mRegion = new Region("com.elsario.rollsroyce.data.Content.beacons", Identifier.parse(proximityId), null, null);
            // Binding completes asynchronously; monitoring starts later in onBeaconServiceConnect.
            beaconManager.bind(this);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Both stop calls share one try, so a RemoteException from the first skips the second.
            beaconManager.stopRangingBeaconsInRegion(mRegion);
            beaconManager.stopMonitoringBeaconsInRegion(mRegion);
        } catch (RemoteException e) {
            Timber.e(e, e.getMessage() + "");
        }

        // The check is needed because bind was called only when the config loaded.
        if (beaconManager.isBound(this))
            beaconManager.unbind(this);

        bus.unregister(this);

        super.onDestroy();
    }

    // BeaconConsumer

    @Override
    public void onBeaconServiceConnect() {
        // The notifier is set before monitoring starts so that the first enter or exit callback
        // reaches this service.
        beaconManager.setMonitorNotifier(this);

        try {
            beaconManager.startMonitoringBeaconsInRegion(mRegion);
        } catch (RemoteException e) {
            Timber.e(e, e.getMessage() + "");
        }
    }

    // MonitorNotifier

    @Override
    public void didEnterRegion(Region region) {
        Timber.d("Entered region [%s]", region.toString());
        try {
            // The range notifier is set again on every entry and always points at
            // processRangedBeacons.
            beaconManager.startRangingBeaconsInRegion(region);
            beaconManager.setRangeNotifier(this::processRangedBeacons);
        } catch (RemoteException e) {
            Timber.e(e, e.getMessage() + "");
        }
    }

    @Override
    public void didExitRegion(Region region) {
        Timber.d("Exited region [%s]", region.toString());

        try {
            beaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            Timber.e(e, e.getMessage() + "");
        }
    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {
        Timber.d("State for region [%s]: %d", region.toString(), i);
    }

    // Internals

    private void processRangedBeacons(Collection<Beacon> resolvedBeacons, Region region) {
        // If the collection is empty there will be no updates
        if (resolvedBeacons.size() == 0) {
            return;
        }

        Timber.d("Ranged Beacons: [%s]", Arrays.toString(resolvedBeacons.toArray()));

        // Attach the ranged beacons to the configured beacons of each zone
        for (BeaconZone beaconZone : mBeaconConfig.getBeaconZones()) {
            // If several discovered beacons match one configured beacon, the last one wins; a
            // configured beacon not seen in this pass is given null.
            for (RRBeacon beacon : beaconZone.getBeacons()) {
                Beacon resolvedBeacon = null;
                for (Beacon discoveredBeacon : resolvedBeacons) {
                    if (BeaconUtils.isEqual(discoveredBeacon, beacon)) {
                        resolvedBeacon = discoveredBeacon;
                    }
                }
                beacon.setBeacon(resolvedBeacon);
            }
        }

        // Works on a copy so that removing zones below does not change the config's own list.
        mBeaconZones = new ArrayList<>(mBeaconConfig.getBeaconZones());

        // Remove any beacon zones that are not averaged yet
        for (Iterator<BeaconZone> iterator = mBeaconZones.iterator(); iterator.hasNext(); ) {
            BeaconZone zone = iterator.next();
            if (!zone.isAveraged()) {
                iterator.remove();
            }
        }

        // Nothing to report without at least 1 zone
        if (mBeaconZones.isEmpty()) {
            return;
        }

        // Sort the beacon zones by strength, strongest first
        Collections.sort(mBeaconZones, (beaconZone1, beaconZone2) -> {
            // A null zone is given a strength of -100 for the comparison.
            float beaconZone1Distance = -100f;
            if (beaconZone1 != null) {
                beaconZone1Distance = beaconZone1.getRelativeStrength();
            }
            float beaconZone2Distance = -100f;
            if (beaconZone2 != null) {
                beaconZone2Distance = beaconZone2.getRelativeStrength();
            }
            // Negating the comparison sorts in descending order: for strengths -60 and -75,
            // Float.compare returns 1, which becomes -1, so -60 comes first.
            return (-1) * Float.compare(beaconZone1Distance, beaconZone2Distance);
        });

        // The event carries mBeaconZones itself; the next pass builds a new list instead of
        // changing this one.
        bus.post(new BeaconsRangedEvent(mBeaconZones));

        // If we don't have a beacon zone yet, save one. Otherwise, only update if there's a "significant" distance.
        if (mClosestBeaconZone == null || ((!mClosestBeaconZone.equals(mBeaconZones.get(0))) && hasSignificantDistance())) {
            mClosestBeaconZone = mBeaconZones.get(0);
        }

        // Only propagate this update if the closest has changed to the previous closest
        if (!mClosestBeaconZone.equals(mPreviousClosestBeaconZone)) {
            mPreviousClosestBeaconZone = mClosestBeaconZone;
            mPreviousClosestBeaconZone.setVisited(true);
            // GateKeeper unlocks the app and the zone's content for the new closest zone.
            gateKeeper.discoveredBeaconZone(mClosestBeaconZone);
            Timber.d("New closest beacon zone: [%s]", mClosestBeaconZone.toString());
            bus.post(new ClosestBeaconChangedEvent(mClosestBeaconZone));
        }
    }

    /**
     * The 'significant' factor that determine if the new closest beacon zone
     * should be propagated to the UI
     *
     * @return True in case the closest two beacon zones are 'significant' apart
     */
    private boolean hasSignificantDistance() {

        if (mBeaconZones.size() == 0) {
            return false;
        }

        // A single averaged zone always counts as significant, so the switch happens at once.
        if (mBeaconZones.size() == 1) {
            return true;
        }

        BeaconZone beaconZone1 = mBeaconZones.get(0);
        BeaconZone beaconZone2 = mBeaconZones.get(1);

        // The lead must be strictly more than 4 in absolute strength: |-66| - |-60| = 6 passes,
        // while |-64| - |-60| = 4 does not.
        return Math.abs(beaconZone2.getRelativeStrength()) - Math.abs(beaconZone1.getRelativeStrength()) > 4;
    }

    // Otto

    @Produce
    public ClosestBeaconChangedEvent produceClosestBeaconZone() {
        // Otto calls this for each new subscriber; the event holds null until a closest zone has
        // been chosen.
        return new ClosestBeaconChangedEvent(mClosestBeaconZone);
    }

    // Started and Bound Service

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Lets clients in the same process get the service instance directly from the binder returned
     * by onBind.
     */
    public class BeaconBinder extends Binder {
        public BeaconService getService() {
            return BeaconService.this;
        }
    }
}
