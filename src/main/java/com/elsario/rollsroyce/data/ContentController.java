/*
 * Lazily parses content.json through the asset manager into sections, then answers title and index
 * lookups against that cached list. Elements and animations are polymorphic: a deserializer picks
 * each concrete class from the JSON "type" field and falls back to placeholder types for names it
 * cannot resolve.
 */
package com.elsario.rollsroyce.data;

import com.elsario.rollsroyce.data.asset.RRAssetManager;
import com.elsario.rollsroyce.data.model.Section;
import com.elsario.rollsroyce.data.model.attributes.animations.AnimationAttribute;
import com.elsario.rollsroyce.data.model.elements.Element;
import com.elsario.rollsroyce.util.exceptions.SectionNotFoundException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/** Reads Content/content.json on first use and looks up sections and sub sections by title. */
public class ContentController {

    private final RRAssetManager assetManager;
    /**
     * Null until the first getSections call. After that it holds the parsed list or the empty
     * list, so this instance never retries a failed read.
     */
    private List<Section> sections;

    public ContentController(RRAssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /** @return The sections, an empty list when the content can't be read. */
    public List<Section> getSections() {
        if (sections == null) {
            sections = loadSections();
        }
        return sections;
    }

    public Section getSection(String title) throws SectionNotFoundException {
        for (Section section : getSections()) {
            // This is an exact, case-sensitive match. With duplicate titles, the first in content
            // order wins.
            if (section.getTitle().equals(title)) {
                return section;
            }
        }
        throw new SectionNotFoundException("Section " + title + " not found");
    }

    /** @return -1 when unknown. */
    public int getSectionIndex(String title) {
        try {
            // indexOf compares with equals, which Section does not override, so it finds the very
            // object getSection returned from the same list.
            return getSections().indexOf(getSection(title));
        } catch (SectionNotFoundException e) {
            return -1;
        }
    }

    /** @return The index within its section, -1 when either is unknown. */
    public int getSubSectionIndex(String section, String subSection) {
        try {
            Section found = getSection(section);
            // An unknown sub section makes Section.getSubSection throw the same exception, which
            // also yields -1.
            return found.getSubSections().indexOf(found.getSubSection(subSection));
        } catch (SectionNotFoundException e) {
            return -1;
        }
    }

    /** @return A preference key, e.g. "unlocked_paint_introduction". */
    public String buildFriendlyName(String section, String subSection) {
        // After lowercasing, every character outside a-z and 0-9 becomes an underscore: "Bespoke
        // Paint" and "The Car" give "unlocked_bespoke_paint_the_car".
        return ("unlocked_" + section + "_" + subSection).toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_");
    }

    private List<Section> loadSections() {
        // The adapters are registered for the exact base types only. Deserializing the named
        // subclass inside byType therefore uses Gson's reflective adapter instead of recursing,
        // while an element's nested animations list still goes through the AnimationAttribute
        // adapter.
        Gson gson = new GsonBuilder().registerTypeAdapter(Element.class, byType(Element.class))
                .registerTypeAdapter(AnimationAttribute.class, byType(AnimationAttribute.class)).create();
        try (Reader reader = new InputStreamReader(
                assetManager.open(RRAssetManager.CONTENT_DIR + "content.json"), StandardCharsets.UTF_8)) {
            Content content = gson.fromJson(reader, Content.class);
            if (content != null && content.sections != null) {
                return content.sections;
            }
        } catch (IOException e) {
            // Only IOException is caught here; it is logged and ends in the empty list.
            Timber.e(e, "Failed to read the content");
        }
        return Collections.emptyList();
    }

    private static class Content {
        List<Section> sections;
    }

    private static class UnknownElement extends Element {
    }

    private static class UnknownAnimation extends AnimationAttribute {
    }

    /** Deserializes an object as the class its "type" names in the base type's package. */
    private static JsonDeserializer<Object> byType(Class<?> baseType) {
        return (json, typeOfT, context) -> {
            String type = context.deserialize(json.getAsJsonObject().get("type"), String.class);
            String base = baseType.getName();
            try {
                // The class name is the base type's package prefix plus "type". For Element that
                // prefix is "com.elsario.rollsroyce.data.model.elements.", so "RRTextElement"
                // resolves within that package.
                return context.deserialize(json, Class.forName(base.substring(0, base.lastIndexOf('.') + 1) + type));
            } catch (ClassNotFoundException e) {
                if (baseType == Element.class) {
                    return new UnknownElement(); // ElementHelper refuses it, and the page skips it.
                }
                return new UnknownAnimation(); // ElementHelper starts nothing for it.
            }
        };
    }
}
