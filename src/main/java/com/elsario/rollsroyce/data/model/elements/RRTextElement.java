package com.elsario.rollsroyce.data.model.elements;

/**
 * A block of body text.
 */
public class RRTextElement extends Element {

    private String text;

    public String getText() {
        return text;
    }

}
