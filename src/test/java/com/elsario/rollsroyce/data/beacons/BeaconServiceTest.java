/*
 * Tests the beacon service through Otto events. The test object registers on the service's bus,
 * collects every non-null closest-zone event and keeps the latest ranged list, while scan feeds
 * one ranging result through AppHost.radio and advances the main looper. The expected zones come
 * from the shipped beacon config and content, where the tests expect major 1 beacons to mean
 * Paint/Introduction and major 2 to mean Paint/Colours. AppHost.launch or startBeaconService has
 * to run first, because that is what creates AppHost.radio.
 */
package com.elsario.rollsroyce.data.beacons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.elsario.rollsroyce.AppHost;
import com.elsario.rollsroyce.RRApp;
import com.elsario.rollsroyce.data.events.BeaconsRangedEvent;
import com.elsario.rollsroyce.data.events.ClosestBeaconChangedEvent;
import com.elsario.rollsroyce.data.model.beacons.BeaconZone;
import com.elsario.rollsroyce.stubs.RadioStandIn;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.altbeacon.beacon.Beacon;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    List<BeaconZone> closest = new ArrayList<>();
    List<BeaconZone> ranged;

    @Subscribe public void on(ClosestBeaconChangedEvent e) {
        if (e.getBeaconZone() != null) closest.add(e.getBeaconZone());
    }

    @Subscribe public void on(BeaconsRangedEvent e) {
        ranged = e.getBeaconZones();
    }

    static Beacon b(int ma, int mi, int r) {
        // Every beacon the tests expect to be recognised uses this one proximity id;
        // closestZoneRules builds one with another id to check it is ignored.
        return RadioStandIn.beacon("f7826da6-4fa2-4e98-8024-bc5b71e0893e", ma, mi, r);
    }

    BeaconZone scan(Beacon... bs) {
        AppHost.radio.range(bs);
        AppHost.idle(3000);
        // Returns the latest closest zone posted so far, and throws if no closest event has
        // arrived yet.
        return closest.get(closest.size() - 1);
    }

    void assertOpens(int s, int ss) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(s, i.getIntExtra("bundle_section", -1));
        assertEquals(ss, i.getIntExtra("bundle_subsection", -1));
    }

    // Two zones fed in turn navigate the section screen, are marked visited and unlocked.
    @Test public void scansNavigateVisitAndUnlock() {
        AppHost.launch();
        // A second instance injected from the app graph gives the test the injected bus and
        // gateKeeper.
        BeaconService d = new BeaconService();
        RRApp.get(app).inject(d);
        d.bus.register(this);
        AppHost.radio.enterRegion();
        // Major 1 has two beacons at -60 and -62 against one at -80, so Introduction wins and
        // section 1, sub section 0 opens.
        BeaconZone z = scan(b(1, 1, -60), b(1, 2, -62), b(2, 1, -80));
        assertOpens(1, 0);
        assertTrue(z.isVisited() && d.gateKeeper.hasUnlockedSubSection("Paint", "Introduction"));
        z = scan(b(1, 1, -80), b(2, 1, -55), b(2, 2, -57));
        assertOpens(1, 1);
        assertTrue(z.isVisited() && d.gateKeeper.hasUnlockedSubSection("Paint", "Colours"));
    }

    // Unseen zones and other proximity ids skipped, strongest wins; unchanged or within 4 dB posts nothing new.
    @Test public void closestZoneRules() {
        BeaconService s = AppHost.startBeaconService(app);
        AppHost.idle(100);
        s.bus.register(this);
        AppHost.radio.enterRegion();
        Beacon other = RadioStandIn.beacon("00000000-0000-0000-0000-000000000001", 1, 2, -30);
        // Major 9 matches no zone and other carries a foreign proximity id, so both are dropped
        // even though they are stronger (-40 and -30). That leaves two ranged zones, and Colours
        // at -60 is closest.
        assertEquals("Colours", scan(b(1, 1, -70), b(2, 1, -60), b(9, 1, -40), other).getSubSection());
        assertEquals(2, ranged.size());
        scan(b(1, 1, -70), b(2, 1, -60));
        // Introduction at -57 now ranks first in ranged, but it beats Colours at -60 by only 3 dB,
        // so no new closest event follows and closest keeps one entry.
        scan(b(1, 1, -57), b(2, 1, -60));
        assertEquals("Introduction", ranged.get(0).getSubSection());
        assertEquals(1, closest.size());
        // At -50 Introduction leads by 10 dB, which is past the 4 dB margin, so it becomes
        // closest.
        assertEquals("Introduction", scan(b(1, 1, -50), b(2, 1, -60)).getSubSection());
    }

    // An empty synced beacons.json (no config) leaves the manager unbound.
    @Test public void noConfigLeavesManagerUnbound() throws Exception {
        // An empty file at the synced config path is read as having no beacon config.
        File f = new File(app.getFilesDir(), "cache/Content/beacons.json");
        f.getParentFile().mkdirs();
        f.createNewFile();
        BeaconService s = AppHost.startBeaconService(app);
        assertFalse(s.beaconManager.isBound(s));
    }
}
