package com.elsario.rollsroyce.data.model.elements;

import com.elsario.rollsroyce.data.model.attributes.animations.AnimationAttribute;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Base of every content element. The JSON "type" names the concrete class.
 */
public abstract class Element {

    @SerializedName("static")
    private boolean staticElement;
    private List<AnimationAttribute> animations;

    /**
     * @return True when the element stays in place instead of scrolling with its page.
     */
    public boolean isStatic() {
        return staticElement;
    }

    /**
     * @return The element's animations, an empty list when it has none.
     */
    public List<AnimationAttribute> getAnimations() {
        return animations != null ? animations : Collections.<AnimationAttribute>emptyList();
    }

}
