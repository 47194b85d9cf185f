package com.elsario.rollsroyce.data.model;

import com.elsario.rollsroyce.data.model.elements.Element;

import java.util.List;

/**
 * A sub section: its menu icon, its background (image or video) and its pages, each page a list
 * of elements.
 */
public class SubSection {

    private String title;
    private String iconImageName;
    private String backgroundContentName;
    private List<List<Element>> pages;

    public String getTitle() {
        return title;
    }

    public String getIconImageName() {
        return iconImageName;
    }

    public String getBackgroundContentName() {
        return backgroundContentName;
    }

    public List<List<Element>> getPages() {
        return pages;
    }

}
