package com.elsario.rollsroyce.data.model.elements;

import java.util.List;

/**
 * A grid of icons, itemsPerRow to a row.
 */
public class RRWelcomeIconsElement extends Element {

    private List<String> iconNames;
    private int itemsPerRow;

    public List<String> getIconNames() {
        return iconNames;
    }

    public int getItemsPerRow() {
        return itemsPerRow;
    }

}
