/*
 * Builds the objects the Dagger graph hands out: one bus, beacon manager, asset manager, beacon
 * controller, typeface manager, configuration and gate keeper per graph, and a new
 * ContentController per injection. Every provider draws on the application context given to the
 * constructor. The content and beacon readers share the one asset manager, so both resolve synced
 * files the same way.
 */
package com.elsario.rollsroyce;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;
import com.elsario.rollsroyce.data.Configuration;
import com.elsario.rollsroyce.data.ContentController;
import com.elsario.rollsroyce.data.asset.RRAssetManager;
import com.elsario.rollsroyce.data.beacons.BeaconController;
import com.elsario.rollsroyce.data.beacons.BeaconService;
import com.elsario.rollsroyce.data.prefs.GateKeeper;
import com.elsario.rollsroyce.ui.BaseSectionActivity;
import com.elsario.rollsroyce.ui.ContentFragment;
import com.elsario.rollsroyce.ui.SectionActivity;
import com.elsario.rollsroyce.ui.cameracapture.CameraSelectView;
import com.elsario.rollsroyce.ui.widget.MenuPager;
import com.elsario.rollsroyce.ui.widget.rollsroyce.RRImageView;
import com.elsario.rollsroyce.ui.widget.rollsroyce.animated.RRTitleQuoteView;
import com.elsario.rollsroyce.ui.widget.rollsroyce.animated.RRWelcomeIconsView;
import com.elsario.rollsroyce.util.TypefaceManager;
import com.squareup.otto.Bus;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the app's shared objects. ContentController is not a singleton: each screen gets a
 * fresh one, which reads the content (synced or shipped) anew.
 */
@Module(injects = {
        LaunchActivity.class,
        BaseSectionActivity.class,
        SectionActivity.class,
        ContentFragment.class,
        CameraSelectView.class,
        MenuPager.class,
        RRTitleQuoteView.class,
        RRImageView.class,
        RRWelcomeIconsView.class,
        BeaconService.class,
        GateKeeper.class
})
public class RRModule {

    /** Major and minor are ids 2 and 3, as the configured beacons are matched by them. */
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    private final Context context;

    public RRModule(Context context) {
        this.context = context;
    }

    /** Events posted off the main thread (the beacon library ranges on its own) reach it. */
    @Provides @Singleton Bus provideBus() {
        return new Bus() {
            private final Handler mainThread = new Handler(Looper.getMainLooper());

            @Override public void post(Object event) {
                // On the main thread the event is dispatched at once. From any other thread it is
                // queued on the main looper, because Otto's default bus enforces the main thread
                // and a direct post from the scanning thread would throw. Queued events arrive
                // after whatever the main thread is running.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    super.post(event);
                } else {
                    mainThread.post(() -> super.post(event));
                }
            }
        };
    }

    @Provides @Singleton BeaconManager provideBeaconManager() {
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(context);
        // The parser is added once, because this @Singleton provider runs once per graph.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
        return beaconManager;
    }

    @Provides @Singleton RRAssetManager provideAssetManager() {
        return new RRAssetManager(context);
    }

    @Provides ContentController provideContentController(RRAssetManager assetManager) {
        return new ContentController(assetManager);
    }

    @Provides @Singleton BeaconController provideBeaconController(RRAssetManager assetManager) {
        return new BeaconController(assetManager);
    }

    @Provides @Singleton TypefaceManager provideTypefaceManager() {
        return new TypefaceManager(context);
    }

    @Provides @Singleton Configuration provideConfiguration() {
        // The trailing Z is a literal, not a parsed zone: the time counts as UTC only because of
        // setTimeZone, and getTime turns it into ms since the epoch.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new Configuration(context.getResources().getBoolean(R.bool.gatekeeper_unlock_sub_sections),
                    format.parse(context.getString(R.string.event_end_time)).getTime());
        } catch (ParseException e) {
            // A malformed string fails the first injection of Configuration, which LaunchActivity
            // requests at startup.
            throw new IllegalStateException("event_end_time must be yyyy-MM-ddTHH:mm:ssZ", e);
        }
    }

    // As a singleton, the gate keeper keeps the one ContentController it received, so its sections
    // are read once and cached for the life of the graph. Its flags go in the private preferences
    // file "gatekeeper".
    @Provides @Singleton GateKeeper provideGateKeeper(ContentController contentController, Configuration configuration) {
        return new GateKeeper(context, context.getSharedPreferences("gatekeeper", Context.MODE_PRIVATE),
                contentController, configuration);
    }
}
