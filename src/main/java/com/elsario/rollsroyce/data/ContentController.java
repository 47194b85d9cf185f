package com.elsario.rollsroyce.data;

import com.elsario.rollsroyce.data.asset.RRAssetManager;
import com.elsario.rollsroyce.data.model.Section;
import com.elsario.rollsroyce.data.model.SubSection;
import com.elsario.rollsroyce.data.model.attributes.animations.AnimationAttribute;
import com.elsario.rollsroyce.data.model.elements.Element;
import com.elsario.rollsroyce.util.exceptions.SectionNotFoundException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Reads Content/content.json on first use and answers lookups of sections and sub sections by
 * title. Each element and animation object names its class by its "type".
 */
public class ContentController {

    private final RRAssetManager assetManager;
    private List<Section> sections;

    public ContentController(RRAssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /**
     * @return The sections in content order, an empty list when the content can't be read.
     */
    public List<Section> getSections() {
        if (sections == null) {
            sections = loadSections();
        }
        return sections;
    }

    /**
     * @throws SectionNotFoundException when no section has the given title
     */
    public Section getSection(String title) throws SectionNotFoundException {
        for (Section section : getSections()) {
            if (section.getTitle().equals(title)) {
                return section;
            }
        }
        throw new SectionNotFoundException("Section " + title + " not found");
    }

    /**
     * @return The section's index, -1 when unknown.
     */
    public int getSectionIndex(String title) {
        List<Section> all = getSections();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getTitle().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return The sub section's index within its section, -1 when either is unknown.
     */
    public int getSubSectionIndex(String section, String subSection) {
        int sectionIndex = getSectionIndex(section);
        if (sectionIndex < 0) {
            return -1;
        }
        List<SubSection> subSections = getSections().get(sectionIndex).getSubSections();
        for (int i = 0; i < subSections.size(); i++) {
            if (subSections.get(i).getTitle().equals(subSection)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return A stable preference key for the sub section, e.g. "unlocked_paint_introduction".
     */
    public String buildFriendlyName(String section, String subSection) {
        return ("unlocked_" + section + "_" + subSection).toLowerCase(Locale.US)
                .replaceAll("[^a-z0-9]", "_");
    }

    private List<Section> loadSections() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Element.class, new TypeDeserializer<>(Element.class))
                .registerTypeAdapter(AnimationAttribute.class, new TypeDeserializer<>(AnimationAttribute.class))
                .create();
        try (Reader reader = new InputStreamReader(
                assetManager.open(RRAssetManager.CONTENT_DIR + "content.json"), StandardCharsets.UTF_8)) {
            Content content = gson.fromJson(reader, Content.class);
            if (content == null || content.sections == null) {
                return Collections.emptyList();
            }
            return content.sections;
        } catch (IOException e) {
            Timber.e(e, "Failed to read the content");
            return Collections.emptyList();
        }
    }

    /**
     * The root object of content.json.
     */
    private static class Content {
        List<Section> sections;
    }

    /**
     * Picks the subclass of the base type named by the object's "type", a simple class name in the
     * base type's package.
     */
    private static class TypeDeserializer<T> implements JsonDeserializer<T> {

        private final Class<T> baseType;

        TypeDeserializer(Class<T> baseType) {
            this.baseType = baseType;
        }

        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonElement type = json.getAsJsonObject().get("type");
            if (type == null) {
                throw new JsonParseException("No type for " + baseType.getSimpleName() + ": " + json);
            }
            String baseName = baseType.getName();
            String className = baseName.substring(0, baseName.lastIndexOf('.') + 1) + type.getAsString();
            Class<?> subType;
            try {
                subType = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new JsonParseException("Unknown " + baseType.getSimpleName() + " type: " + type.getAsString(), e);
            }
            if (!baseType.isAssignableFrom(subType) || Modifier.isAbstract(subType.getModifiers())) {
                throw new JsonParseException("Unknown " + baseType.getSimpleName() + " type: " + type.getAsString());
            }
            return context.deserialize(json, subType);
        }
    }

}
