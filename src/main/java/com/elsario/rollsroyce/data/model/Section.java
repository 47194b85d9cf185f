package com.elsario.rollsroyce.data.model;

import com.elsario.rollsroyce.util.exceptions.SectionNotFoundException;

import java.util.List;

/**
 * A top-level content section, holding its sub sections in content.json order.
 */
public class Section {

    private String title;
    private List<SubSection> subSections;

    public String getTitle() {
        return title;
    }

    public List<SubSection> getSubSections() {
        return subSections;
    }

    /**
     * @throws SectionNotFoundException when no sub section has the given title
     */
    public SubSection getSubSection(String title) throws SectionNotFoundException {
        for (SubSection subSection : subSections) {
            if (subSection.getTitle().equals(title)) {
                return subSection;
            }
        }
        throw new SectionNotFoundException("Sub section " + title + " not found in section " + this.title);
    }

}
