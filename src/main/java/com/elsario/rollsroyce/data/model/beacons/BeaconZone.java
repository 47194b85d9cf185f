package com.elsario.rollsroyce.data.model.beacons;

import java.util.List;

/**
 * A place marked by one or more beacons, leading to a section and sub section. Equality is
 * identity, so the same configured zone compares equal across scans.
 */
public class BeaconZone {

    private String section;
    private String subSection;
    private List<RRBeacon> beacons;
    private transient boolean visited;

    public String getSection() {
        return section;
    }

    public String getSubSection() {
        return subSection;
    }

    public List<RRBeacon> getBeacons() {
        return beacons;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public boolean isVisited() {
        return visited;
    }

    /**
     * @return True when at least one of the zone's beacons was seen in the latest scan.
     */
    public boolean isAveraged() {
        for (RRBeacon beacon : beacons) {
            if (beacon.getBeacon() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return The mean RSSI (negative dBm) of the beacons seen in the latest scan, -100 when none
     * was seen. Closer to 0 is stronger.
     */
    public float getRelativeStrength() {
        int count = 0;
        float sum = 0f;
        for (RRBeacon beacon : beacons) {
            if (beacon.getBeacon() != null) {
                sum += beacon.getBeacon().getRssi();
                count++;
            }
        }
        return count == 0 ? -100f : sum / count;
    }

    @Override
    public String toString() {
        return "BeaconZone{section='" + section + "', subSection='" + subSection + "'}";
    }

}
