package com.elsario.rollsroyce.data.events;

import com.elsario.rollsroyce.data.model.beacons.BeaconZone;

/**
 * Posted when the closest beacon zone changes. The zone is null when none has been found yet.
 */
public class ClosestBeaconChangedEvent {

    private final BeaconZone beaconZone;

    public ClosestBeaconChangedEvent(BeaconZone beaconZone) {
        this.beaconZone = beaconZone;
    }

    public BeaconZone getBeaconZone() {
        return beaconZone;
    }

}
