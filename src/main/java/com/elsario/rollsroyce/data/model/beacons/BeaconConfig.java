package com.elsario.rollsroyce.data.model.beacons;

import java.util.List;

/**
 * The beacon setup read from beacons.json: the proximity UUID shared by all beacons and the zones
 * they mark.
 */
public class BeaconConfig {

    private String proximityId;
    private List<BeaconZone> beaconZones;

    public String getProximityId() {
        return proximityId;
    }

    public List<BeaconZone> getBeaconZones() {
        return beaconZones;
    }

}
