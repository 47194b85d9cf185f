package com.elsario.rollsroyce;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ComponentName;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.elsario.rollsroyce.data.beacons.BeaconService;
import com.elsario.rollsroyce.data.sync.SyncService;
import com.elsario.rollsroyce.stubs.RadioStandIn;
import com.elsario.rollsroyce.stubs.S3StandIn;
import com.elsario.rollsroyce.ui.SectionActivity;
import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Does what Android itself would do for the app in a Robolectric host. */
public final class AppHost {

    private AppHost() {
    }

    /** The radio stand-in of the last launch. */
    public static RadioStandIn radio;

    /**
     * Switches the radio stand-in in, creates the app's beacon service and hands its binder to
     * whoever binds it, as Android would.
     */
    public static BeaconService startBeaconService(Application app) {
        radio = new RadioStandIn(app);
        BeaconService service = Robolectric.buildService(BeaconService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                service.onBind(new Intent(app, BeaconService.class)));
        return service;
    }

    /**
     * Serves a folder as the bucket, runs one sync through the sync service as the framework would,
     * and waits until the transfers have mirrored the folder into files/cache/Content.
     */
    public static void sync(Application app, File bucket) throws Exception {
        S3StandIn s3 = new S3StandIn(bucket);
        s3.start();
        System.setProperty("s3.endpoint", s3.getEndpoint());
        // Each test is a new app process: the service's static adapter must not outlive the last one.
        ReflectionHelpers.setStaticField(SyncService.class, "sSyncAdapter", null);
        try {
            ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                    Robolectric.buildService(SyncService.class).create().get().onBind(new Intent()));
            CountDownLatch finished = new CountDownLatch(1);
            ShadowBinder.setCallingUid(Process.SYSTEM_UID);
            adapter.startSync(new ISyncContext.Stub() {
                @Override public void sendHeartbeat() {
                }

                @Override public void onFinished(SyncResult result) {
                    finished.countDown();
                }
            }, app.getString(R.string.sync_authority), new Account("Content", app.getString(R.string.account_type)), new Bundle());
            ShadowBinder.reset();
            if (!finished.await(60, TimeUnit.SECONDS)) {
                throw new AssertionError("sync did not finish");
            }
            File mirror = new File(app.getFilesDir(), "cache/Content");
            long deadline = System.currentTimeMillis() + 60_000;
            while (!listing(mirror).equals(listing(bucket))) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("downloads did not finish: " + listing(mirror) + " vs " + listing(bucket));
                }
                Thread.sleep(100);
            }
        } finally {
            s3.stop();
        }
    }

    /** Relative path to size of every file below a folder. */
    public static TreeMap<String, Long> listing(File folder) {
        TreeMap<String, Long> files = new TreeMap<>();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    listing(child).forEach((path, size) -> files.put(child.getName() + "/" + path, size));
                } else {
                    files.put(child.getName(), child.length());
                }
            }
        }
        return files;
    }

    /** Starts the beacon service and the launcher, and follows it to the section screen it opens. */
    public static SectionActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        startBeaconService(app);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        return open(shadowOf(app).getNextStartedActivity());
    }

    /** Starts the section screen an intent names, as Android would on startActivity. */
    public static SectionActivity open(Intent intent) {
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class, intent).setup().get();
        idle(2000);
        return activity;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
