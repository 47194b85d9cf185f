/*
 * Robolectric tests for the alarm that posts the app's notification. NotificationUtils or
 * LaunchActivity schedules the alarm. fire() takes the next scheduled alarm's saved intent and
 * hands it straight to AlarmReceiver. It then reads the notification posted with id 1. The shadow
 * alarm and notification managers are fields, so every test inspects the same system services.
 */
package com.elsario.rollsroyce.util;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static com.elsario.rollsroyce.util.NotificationUtils.*;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.Notification;
import android.app.NotificationManager;
import com.elsario.rollsroyce.LaunchActivity;
import com.elsario.rollsroyce.RRApp;
import com.elsario.rollsroyce.data.Configuration;
import com.elsario.rollsroyce.data.prefs.GateKeeper;
import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    Context app = getApplication();
    ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
    ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));

    /**
     * Needs an alarm to be scheduled first: with none, getNextScheduledAlarm gives null and the
     * call on it fails. It also asserts that exactly one notification exists, even after repeated
     * firings.
     */
    Notification fire() { // delivers the next alarm
        new AlarmReceiver().onReceive(app, shadowOf(am.getNextScheduledAlarm().operation).getSavedIntent());
        assertEquals(1, nm.getAllNotifications().size());
        return nm.getNotification(1);
    }

    @Test // launch sets the end-of-show alarm; it posts a notification opening LaunchActivity
    public void alarmAtLaunchNotifies() throws Exception {
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The activity's private configuration field is read by reflection, so the check follows
        // whatever end time it holds.
        assertEquals(ReflectionHelpers.<Configuration>getField(a, "configuration").eventEndTime(),
                am.peekNextScheduledAlarm().getTriggerAtMs());
        assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, AlarmReceiver.class), 0));
        var n = fire();
        assertEquals(app.getString(R.string.notification_title), "" + shadowOf(n).getContentTitle());
        assertEquals(app.getString(R.string.notification_text), "" + shadowOf(n).getContentText());
        assertEquals(R.drawable.ic_rr, n.getSmallIcon().getResId());
        var i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("notification_intent", false));
    }

    @Test // a past end time sets no alarm; a second alarm shows nothing new
    public void rules() {
        // 1000 ms after the epoch is long past, so no alarm may be scheduled.
        setEndOfShowAlarm(app, 1000);
        assertNull(am.peekNextScheduledAlarm());
        setThreeHourAlarm(app);
        var n = fire();
        setThreeHourAlarm(app);
        // After a second alarm there is still one notification, and it is the same object, so
        // nothing new was posted.
        assertSame(n, fire());
    }

    @Test // once the app is unlocked the text thanks for the visit
    public void visitedText() {
        // The unlocked flag must be set before the alarm fires, since the text is chosen when the
        // notification is built.
        RRApp.get(app).getObjectGraph().get(GateKeeper.class).setAppUnlocked(true);
        setThreeHourAlarm(app);
        assertEquals(app.getString(R.string.notification_text_visited), "" + shadowOf(fire()).getContentText());
    }
}
