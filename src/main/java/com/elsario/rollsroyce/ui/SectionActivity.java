package com.elsario.rollsroyce.ui;

import com.elsario.rollsroyce.data.events.ClosestBeaconChangedEvent;
import com.elsario.rollsroyce.data.model.beacons.BeaconZone;
import com.squareup.otto.Subscribe;

/**
 * The section screen that newInstance starts. Otto looks for subscribers on the concrete class
 * only, so the beacon subscription lives here; it is registered while the screen is resumed.
 */
public class SectionActivity extends BaseSectionActivity {

    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    protected void onPause() {
        bus.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onClosestBeaconChanged(ClosestBeaconChangedEvent event) {
        BeaconZone zone = event.getBeaconZone();
        if (zone != null && !zone.equals(sPreviousBeaconZone)) {
            sPreviousBeaconZone = zone;
            openSection(zone.getSection(), zone.getSubSection(), true);
        }
    }
}
