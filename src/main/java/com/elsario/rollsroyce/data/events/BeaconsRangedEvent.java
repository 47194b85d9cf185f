package com.elsario.rollsroyce.data.events;

import com.elsario.rollsroyce.data.model.beacons.BeaconZone;

import java.util.List;

/**
 * Posted after each scan that saw a configured beacon: the seen zones, strongest first.
 */
public class BeaconsRangedEvent {

    private final List<BeaconZone> beaconZones;

    public BeaconsRangedEvent(List<BeaconZone> beaconZones) {
        this.beaconZones = beaconZones;
    }

    public List<BeaconZone> getBeaconZones() {
        return beaconZones;
    }

}
