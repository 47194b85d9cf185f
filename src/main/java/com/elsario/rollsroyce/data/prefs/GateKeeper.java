package com.elsario.rollsroyce.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.elsario.rollsroyce.data.Configuration;
import com.elsario.rollsroyce.data.ContentController;
import com.elsario.rollsroyce.data.model.Section;
import com.elsario.rollsroyce.data.model.SubSection;
import com.elsario.rollsroyce.data.model.beacons.BeaconZone;
import com.elsario.rollsroyce.util.NotificationUtils;
import com.elsario.rollsroyce.util.exceptions.SectionNotFoundException;

import timber.log.Timber;

/**
 * Responsible for returning whether or not the sections and sub sections has been unlocked
 * as well as writing out the unlocked state of the relevant sections
 */
public class GateKeeper {

    private ContentController contentController;
    private SharedPreferences prefs;
    private Context context;
    private Configuration configuration;

    public GateKeeper(Context context, SharedPreferences prefs, ContentController contentController, Configuration configuration) {
        this.context = context;
        this.prefs = prefs;
        this.contentController = contentController;
        this.configuration = configuration;
    }

    /**
     * @return True if any content in the app has been unlocked.
     */
    public boolean hasUnlockedApp() {
        // Same key as the setter; false until the first zone is discovered.
        return prefs.getBoolean("app_unlocked", false);
    }

    /**
     * @param isUnlocked Flag whether or not the app is unlocked
     */
    public void setAppUnlocked(boolean isUnlocked) {
        prefs.edit().putBoolean("app_unlocked", isUnlocked).apply();
    }

    /**
     * @param section    Identifier of the section to be locked or unlocked
     * @param isUnlocked Flag of its lock state
     */
    public void setSectionUnlocked(String section, boolean isUnlocked) {

        // One preference is written per sub section, keyed by the section's title. Unknown
        // sections are only logged.
        try {
            Section fullSection = contentController.getSection(section);
            for (SubSection subSection : fullSection.getSubSections()) {
                setSubSectionUnlocked(fullSection.getTitle(), subSection.getTitle(), isUnlocked);
            }
        } catch (SectionNotFoundException e) {
            Timber.w(e, "Failed to unlock section %s. Check the beacon configuration.", section);
        }
    }

    public void setSubSectionUnlocked(String section, String subSection, boolean isUnlocked) {

        String friendlyName = contentController.buildFriendlyName(section, subSection);

        // apply() writes to disk asynchronously, but the new value is visible to readers at once.
        prefs.edit().putBoolean(friendlyName, isUnlocked).apply();
    }

    /**
     * Called each time the closest zone changes, so the alarm is scheduled again on every change.
     */
    public void discoveredBeaconZone(BeaconZone zone) {

        // First the app itself is unlocked
        setAppUnlocked(true);

        // Also schedule the three hour alarm
        NotificationUtils.setThreeHourAlarm(context);

        // The configuration decides between unlocking the whole section and unlocking only the
        // zone's sub section.
        if (configuration.gateKeeperUnlockSubSections()) {
            setSectionUnlocked(zone.getSection(), true);
        } else {
            setSubSectionUnlocked(zone.getSection(), zone.getSubSection(), true);
        }
    }

    /**
     * @param section The name of the section
     * @param subSection    The name of the sub section
     * @return True if the sub section is unlocked or if the event has ended. False otherwise
     */
    public boolean hasUnlockedSubSection(String section, String subSection) {

        // Once the event end time has passed, every sub section counts as unlocked whatever the
        // stored flags say.
        return System.currentTimeMillis() > configuration.eventEndTime() ||
                prefs.getBoolean(contentController.buildFriendlyName(section, subSection), false);
    }

}
