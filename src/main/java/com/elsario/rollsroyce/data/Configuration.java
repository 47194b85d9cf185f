package com.elsario.rollsroyce.data;

/**
 * Plain app settings.
 */
public class Configuration {

    private final boolean gateKeeperUnlockSubSections;
    private final long eventEndTime;

    public Configuration(boolean gateKeeperUnlockSubSections, long eventEndTime) {
        this.gateKeeperUnlockSubSections = gateKeeperUnlockSubSections;
        this.eventEndTime = eventEndTime;
    }

    /**
     * @return True when a discovered zone unlocks its whole section, false when only its sub
     * section.
     */
    public boolean gateKeeperUnlockSubSections() {
        return gateKeeperUnlockSubSections;
    }

    /**
     * @return The end of the event in ms since the epoch; after it everything counts as unlocked.
     */
    public long eventEndTime() {
        return eventEndTime;
    }

}
