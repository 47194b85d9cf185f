/*
 * Checks GateKeeper's unlocking rules against the shipped content. Each test uses its own
 * SharedPreferences name, so one keeper's state cannot leak into another. gk builds a keeper from
 * a whole-section flag and an event end time. f feeds it a zone parsed from lenient JSON that
 * holds only section and subSection.
 */
package com.elsario.rollsroyce.data.prefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import com.elsario.rollsroyce.data.Configuration;
import com.elsario.rollsroyce.data.ContentController;
import com.elsario.rollsroyce.data.asset.RRAssetManager;
import com.elsario.rollsroyce.data.model.beacons.BeaconZone;
import com.google.gson.Gson;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GateKeeperTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * day is one day after now and serves as an event end that is still in the future.
     */
    long now = System.currentTimeMillis(), day = now + 86400000L;

    GateKeeper gk(boolean whole, long end, String p) {
        return new GateKeeper(app, app.getSharedPreferences(p, 0),
                new ContentController(new RRAssetManager(app)), new Configuration(whole, end));
    }

    void f(GateKeeper g, String s, String ss) {
        g.discoveredBeaconZone(new Gson().fromJson("{section:'" + s + "',subSection:'" + ss + "'}", BeaconZone.class));
    }

    // A zone unlocks the app, sets the 3 h alarm, and the whole section or only its sub section.
    @Test public void discoveredZone() {
        // w unlocks whole sections and s only the zone's own sub section; both then discover
        // Paint/Colours.
        GateKeeper w = gk(true, day, "w"), s = gk(false, day, "s");
        f(w, "Paint", "Colours");
        f(s, "Paint", "Colours");
        assertTrue(w.hasUnlockedApp() && s.hasUnlockedApp());
        assertTrue(w.hasUnlockedSubSection("Paint", "Introduction") && s.hasUnlockedSubSection("Paint", "Colours"));
        assertFalse(w.hasUnlockedSubSection("Craftsmanship", "Leather") || s.hasUnlockedSubSection("Paint", "Introduction"));
        long at = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getTriggerAtMs();
        // 10800000 ms is 3 h. The 60 s tolerance covers the time elapsed since now was taken.
        assertEquals(now + 10800000L, at, 60000);
    }

    // After the event end everything is unlocked; an unknown section is only logged.
    @Test public void eventEndAndUnknownSection() {
        // An end time of 0 is already past, so any name counts as unlocked, even one that was
        // never discovered.
        assertTrue(gk(false, 0, "e").hasUnlockedSubSection("Craftsmanship", "Ghost"));
        f(gk(true, day, "u"), "Nope", "X");
        // The first GateKeeper log entry names the unknown section.
        assertTrue(ShadowLog.getLogsForTag("GateKeeper").get(0).msg.contains("Nope"));
    }
}
