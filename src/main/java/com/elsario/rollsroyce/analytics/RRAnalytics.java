package com.elsario.rollsroyce.analytics;

import com.elsario.rollsroyce.data.model.Section;
import com.elsario.rollsroyce.data.model.SubSection;

import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Builds the app's analytics events; no analytics service is available, so each is only logged.
 */
public class RRAnalytics {

    /**
     * @param label Extra label for the screen, may be null
     */
    public static void trackScreen(Section section, SubSection subSection, int page, String label) {
        Map<String, String> event = new LinkedHashMap<>();
        // Analytics never crashes the screen: a missing section is logged as null.
        event.put("section", section != null ? section.getTitle() : null);
        event.put("subsection", subSection != null ? subSection.getTitle() : null);
        event.put("page", String.valueOf(page));
        if (label != null) {
            event.put("label", label);
        }
        Timber.i("Screen %s", event);
    }

    public static void trackButtonPress(String label) {
        Map<String, String> event = new LinkedHashMap<>();
        event.put("label", label);
        Timber.i("Button press %s", event);
    }

    public static void trackSocialShare(String network) {
        Map<String, String> event = new LinkedHashMap<>();
        event.put("network", network);
        Timber.i("Social share %s", event);
    }

}
