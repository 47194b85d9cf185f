/*
 * Extends RRTextElement with a link colour and a link URL, which have getters but no setters.
 */
package com.elsario.rollsroyce.data.model.elements;

public class RRLinkedTextElement extends RRTextElement {

    private String linkColor;
    private String linkUrl;

    public String getLinkColor() {
        return linkColor;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

}
