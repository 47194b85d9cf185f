/*
 * Tests how the section screen's menu and beacon events drive navigation. It checks intents
 * started through the shadow application by their bundle_section and bundle_subsection extras. up
 * clears the static previous zone, so a zone handled in an earlier test cannot suppress one here,
 * then launches and reads the zone list from the beacon config. idle advances the main looper, and
 * some navigation happens only after a delay, so the idle lengths are part of each check.
 */
package com.elsario.rollsroyce.ui;

import static com.elsario.rollsroyce.AppHost.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.elsario.rollsroyce.AppHost;
import com.elsario.rollsroyce.RRApp;
import com.elsario.rollsroyce.data.beacons.BeaconController;
import com.elsario.rollsroyce.data.events.ClosestBeaconChangedEvent;
import com.elsario.rollsroyce.data.model.beacons.BeaconZone;
import com.elsario.rollsroyce.data.prefs.GateKeeper;
import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    Application app = RuntimeEnvironment.getApplication();
    SectionActivity a;
    List<BeaconZone> zones;

    @Before public void up() throws Exception {
        BaseSectionActivity.sPreviousBeaconZone = null;
        a = AppHost.launch();
        zones = new BeaconController(a.assetManager).getBeaconConfig().getBeaconZones();
    }

    TextView row(SectionActivity s, String t) {
        ArrayList<View> v = new ArrayList<>();
        s.mMenuPager.findViewsWithText(v, t, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first matching view, and throws if the menu has no row with that text.
        return (TextView) v.get(0);
    }

    void tap(View v, long ms) {
        v.performClick();
        idle(ms);
    }

    void menu(SectionActivity s, long ms) {
        tap(s.findViewById(R.id.menu_image), ms);
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    void assertOpens(int s, int ss) {
        Intent i = next();
        assertEquals(s, i.getIntExtra("bundle_section", -1));
        assertEquals(ss, i.getIntExtra("bundle_subsection", -1));
    }

    // As BeaconService does: unlock, then post.
    void post(int z) {
        RRApp.get(app).getObjectGraph().get(GateKeeper.class).discoveredBeaconZone(zones.get(z));
        a.bus.post(new ClosestBeaconChangedEvent(zones.get(z)));
    }

    boolean bold(TextView t) {
        // Style 1 is Typeface.BOLD; a view without a typeface counts as not bold.
        return t.getTypeface() != null && t.getTypeface().getStyle() == 1;
    }

    // Menu tap shows it; a locked row stays, an unlocked one replaces the screen after the delay.
    @Test public void menuOpensUnlockedRow() {
        menu(a, 1000);
        assertTrue(a.mMenuPager.isVisible());
        TextView l = row(a, "Leather");
        assertEquals("Locked · Leather", l.getText().toString());
        // The tap goes to the row's parent. While the row is locked it starts nothing, even after
        // 3 s.
        tap((View) l.getParent(), 3000);
        assertNull(next());
        RRApp.get(app).getObjectGraph().get(GateKeeper.class).setSubSectionUnlocked("Craftsmanship", "Leather", true);
        // Once unlocked, 1 s is not yet enough: the open comes only after a further 400 ms, which
        // then starts section 2, sub section 0 and finishes the current screen.
        tap((View) l.getParent(), 1000);
        assertNull(next());
        idle(400);
        assertOpens(2, 0);
        assertTrue(a.isFinishing());
    }

    // The menu marks the current row on its section's page; back closes the menu first.
    @Test public void menuMarksCurrentAndBackCloses() {
        SectionActivity b = AppHost.open(BaseSectionActivity.newInstance(app, 2, 0));
        menu(b, 1000);
        // Section 2's rows sit on menu page 1.
        assertEquals(1, b.mMenuPager.getCurrentItem());
        assertTrue(bold(row(b, "Leather")) && !bold(row(b, "Ghost")));
        // Back with the menu open only hides the menu; the activity does not finish.
        b.onBackPressed();
        idle(3000);
        assertFalse(b.mMenuPager.isVisible() || b.isFinishing());
    }

    // A zone posted off the main thread opens its section once.
    @Test public void beaconOpensZoneOnce() throws Exception {
        // The event is posted from a worker thread, and the open only appears once the main looper
        // has run.
        Thread t = new Thread(() -> post(1));
        t.start();
        t.join();
        idle(2000);
        assertOpens(1, 1);
        post(1);
        idle(2000);
        assertNull(next());
    }

    // With the menu open a zone only pages the menu to it and unlocks its row; the next menu tap opens it.
    @Test public void beaconWithMenuOpenPrepares() {
        menu(a, 1000);
        // Zone 2 lies in section 2, sub section 1, on menu page 1. Once unlocked, its row shows
        // the plain name without the lock label.
        post(2);
        idle(3000);
        assertNull(next());
        assertEquals(1, a.mMenuPager.getCurrentItem());
        assertEquals(zones.get(2).getSubSection(), row(a, zones.get(2).getSubSection()).getText().toString());
        // This menu tap closes the menu and opens the zone prepared above.
        menu(a, 3000);
        assertOpens(2, 1);
    }
}
