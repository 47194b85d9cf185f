/*
 * Runs the app once, end to end, under Robolectric, steered by system properties. It syncs a
 * content folder through AppHost, launches to the section screen, prints the shown section, its
 * page views and a PNG screenshot, and reports the next scheduled alarm. Optional beacon scans are
 * fed in turn through AppHost.radio, and each navigation they cause replaces the current
 * SectionActivity, which is then printed and captured again. Optional alarm firing hands the
 * pending alarm broadcast to its manifest receiver by hand and lists the posted notifications. The
 * order matters: sync must come before launch, and launch before the beacons, because launch
 * creates AppHost.radio.
 */
package com.elsario.rollsroyce;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsario.rollsroyce.data.ContentController;
import com.elsario.rollsroyce.data.model.Section;
import com.elsario.rollsroyce.data.model.SubSection;
import com.elsario.rollsroyce.stubs.RadioStandIn;
import com.elsario.rollsroyce.ui.SectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in Robolectric, its host: `mvn -q test -Dtest=AppRun`. Syncs the content folder
 * (-Dcontent, default the shipped sample) from the S3 stand-in, launches LaunchActivity, follows
 * it to the section screen, prints what it shows and saves target/app-run.png. With
 * -Dbeacons="major:minor:rssi,...;..." the radio stand-in feeds those scans in turn; with -Dalarm the
 * next alarm fires and the notifications are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Any value of -Dlog, even an empty one, routes Robolectric's android.util.Log output to
        // stdout.
        if (System.getProperty("log") != null) {
            ShadowLog.stream = System.out;
        }
        // The printed keys come from AppHost.listing, so they are relative paths such as
        // sub/n.txt.
        AppHost.sync(app, new File(System.getProperty("content", "src/main/assets/Content")));
        System.out.println("Synced: " + AppHost.listing(new File(app.getFilesDir(), "cache/Content")).keySet());

        // Besides opening the screen, launch creates AppHost.radio, which the beacon branch below
        // dereferences.
        SectionActivity activity = AppHost.launch();
        print(activity, "target/app-run.png");
        printAlarm(app);

        String beacons = System.getProperty("beacons");
        if (beacons != null) {
            // Beacons are built with the proximity id from the synced beacon config, so the
            // service can match them; only major, minor and rssi come from the property.
            String proximityId = new com.elsario.rollsroyce.data.beacons.BeaconController(
                    new com.elsario.rollsroyce.data.asset.RRAssetManager(app)).getBeaconConfig().getProximityId();
            AppHost.radio.enterRegion();
            int scan = 0;
            // Example: "1:1:-60,2:1:-80;2:1:-55" gives two scans. The first holds two beacons,
            // major 1 minor 1 at -60 and major 2 minor 1 at -80. Nothing is trimmed, so a space
            // around a number makes parseInt throw.
            for (String scanText : beacons.split(";")) {
                String[] parts = scanText.split(",");
                org.altbeacon.beacon.Beacon[] found = new org.altbeacon.beacon.Beacon[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    String[] fields = parts[i].split(":");
                    found[i] = RadioStandIn.beacon(proximityId, Integer.parseInt(fields[0]),
                            Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
                }
                AppHost.radio.range(found);
                // Three seconds of main-looper time let the service's posted work and any delayed
                // navigation run before the started activity is read.
                AppHost.idle(3000);
                android.content.Intent next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
                System.out.println("Scan " + (++scan) + " (" + scanText + "): "
                        + (next == null ? "no navigation" : "opened " + next.getExtras()));
                // Only a SectionActivity target is opened and captured. Any other started activity
                // is just printed, and the current screen stays.
                if (next != null && next.getComponent().getClassName().equals(SectionActivity.class.getName())) {
                    activity.finish();
                    activity = AppHost.open(next);
                    print(activity, "target/app-run-scan" + scan + ".png");
                }
            }
            // A discovered zone can schedule an alarm, so the next alarm is printed again after
            // the scans.
            printAlarm(app);
        }
        if (System.getProperty("alarm") != null) {
            // The alarm manager fires the next alarm: its broadcast goes to the receiver the manifest names.
            android.content.Intent alarm = org.robolectric.Shadows.shadowOf(org.robolectric.Shadows.shadowOf(
                    (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE))
                    .getNextScheduledAlarm().operation).getSavedIntent();
            // Uses the first receiver the package manager resolves for the alarm intent. It is
            // built by reflection through its no-argument constructor and called synchronously, so
            // its notifications exist when the loop below reads them.
            String receiver = app.getPackageManager().queryBroadcastReceivers(alarm, 0).get(0).activityInfo.name;
            ((android.content.BroadcastReceiver) Class.forName(receiver).getConstructor().newInstance()).onReceive(app, alarm);
            for (android.app.Notification n : org.robolectric.Shadows.shadowOf((android.app.NotificationManager)
                    app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                System.out.println("Notification: " + n.extras.get(android.app.Notification.EXTRA_TITLE) + " - "
                        + n.extras.get(android.app.Notification.EXTRA_TEXT) + ", opens "
                        + org.robolectric.Shadows.shadowOf(n.contentIntent).getSavedIntent());
            }
        }
    }

    private static void printAlarm(Application app) {
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm next =
                org.robolectric.Shadows.shadowOf(alarms).peekNextScheduledAlarm();
        // The trigger time is printed in the JVM's default time zone.
        System.out.println("Next alarm: " + (next == null ? "none" : new java.util.Date(next.getTriggerAtMs())));
    }

    private static void print(SectionActivity activity, String screenshot) throws Exception {
        ContentController content = new ContentController(
                new com.elsario.rollsroyce.data.asset.RRAssetManager(activity));
        // Missing extras fall back to section 0, sub section 0. An index outside the content lists
        // throws when looked up.
        int sectionIndex = activity.getIntent().getIntExtra("bundle_section", 0);
        int subSectionIndex = activity.getIntent().getIntExtra("bundle_subsection", 0);
        Section section = content.getSections().get(sectionIndex);
        SubSection subSection = section.getSubSections().get(subSectionIndex);
        System.out.println("Section: " + section.getTitle() + " / " + subSection.getTitle()
                + " (" + subSection.getPages().size() + " pages, background "
                + subSection.getBackgroundContentName() + ")");
        // Each pager child is printed with its top, so stacked page views can be told apart.
        ViewGroup pager = activity.findViewById(com.rolls_roycemotorcars.insiderolls_roycedubai2015.R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            System.out.println("  Page view at y=" + pager.getChildAt(i).getTop() + ":");
            printTree(pager.getChildAt(i), "    ");
        }
        ViewGroup statics = activity.findViewById(com.rolls_roycemotorcars.insiderolls_roycedubai2015.R.id.static_container);
        System.out.println("  Static views: " + statics.getChildCount());

        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screenshot);
    }

    private static void printTree(View view, String indent) {
        // Walks every descendant but prints only leaf views and groups from the app's own package.
        // It indents only below those app groups, so framework layout wrappers vanish from the
        // output while their contents stay at the parent's depth. Example: a plain FrameLayout
        // holding an RRTitleQuoteView prints only the RRTitleQuoteView line, with its TextViews
        // two spaces deeper.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                String text = child instanceof TextView ? " \"" + ((TextView) child).getText() + "\"" : "";
                if (!(child instanceof ViewGroup) || child.getClass().getName().startsWith("com.elsario")) {
                    System.out.println(indent + child.getClass().getSimpleName() + text);
                }
                printTree(child, indent + (child.getClass().getName().startsWith("com.elsario") ? "  " : ""));
            }
        }
    }
}
