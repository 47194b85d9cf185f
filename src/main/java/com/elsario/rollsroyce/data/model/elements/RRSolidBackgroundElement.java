package com.elsario.rollsroyce.data.model.elements;

/**
 * A plain colour ("#RRGGBB") shown at the given alpha.
 */
public class RRSolidBackgroundElement extends Element {

    private String color;
    private float alpha;

    public String getColor() {
        return color;
    }

    public float getAlpha() {
        return alpha;
    }

}
