package com.elsario.rollsroyce.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads fonts from the assets' fonts/ folder by name and keeps each once loaded.
 */
public class TypefaceManager {

    private final Context context;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public TypefaceManager(Context context) {
        this.context = context;
    }

    /**
     * @param name The font's file name without ".ttf", e.g. "GillAltOneLight"
     */
    public Typeface getTypeface(String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            typefaces.put(name, typeface);
        }
        return typeface;
    }

}
