package com.elsario.rollsroyce.data.model.elements;

/**
 * A page title with an optional quote.
 */
public class RRTitleElement extends Element {

    private String title;
    private String quote;

    public String getTitle() {
        return title;
    }

    /**
     * @return The quote, or null when the title has none.
     */
    public String getQuote() {
        return quote;
    }

}
