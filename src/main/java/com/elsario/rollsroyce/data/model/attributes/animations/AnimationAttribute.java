package com.elsario.rollsroyce.data.model.attributes.animations;

/**
 * Base of the animations an element can carry. The JSON "type" names the concrete class.
 */
public abstract class AnimationAttribute {
}
