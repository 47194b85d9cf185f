package com.elsario.rollsroyce.analytics;

import com.elsario.rollsroyce.data.model.Section;
import com.elsario.rollsroyce.data.model.SubSection;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

/** Builds the app's analytics events and logs them; there is no analytics service. */
public class RRAnalytics {

    /** @param label Extra label, may be null. A missing section is logged as null. */
    public static void trackScreen(Section section, SubSection subSection, int page, String label) {
        Map<String, String> event = new LinkedHashMap<>();
        event.put("section", section != null ? section.getTitle() : null);
        event.put("subsection", subSection != null ? subSection.getTitle() : null);
        event.put("page", String.valueOf(page));
        if (label != null) {
            event.put("label", label);
        }
        Timber.i("Screen %s", event);
    }

    public static void trackButtonPress(String label) {
        Timber.i("Button press %s", Collections.singletonMap("label", label));
    }

    public static void trackSocialShare(String network) {
        Timber.i("Social share %s", Collections.singletonMap("network", network));
    }
}
