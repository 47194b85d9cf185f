package com.elsario.rollsroyce.data.model.beacons;

import org.altbeacon.beacon.Beacon;

/**
 * A configured beacon, identified by major and minor, with the beacon seen for it in the latest
 * scan.
 */
public class RRBeacon {

    private int major;
    private int minor;
    private transient Beacon beacon;

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    /**
     * @return The beacon seen for this one in the latest scan, or null when it was not seen.
     */
    public Beacon getBeacon() {
        return beacon;
    }

    /**
     * @param beacon The matching beacon of the latest scan, null when it was not seen
     */
    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

}
