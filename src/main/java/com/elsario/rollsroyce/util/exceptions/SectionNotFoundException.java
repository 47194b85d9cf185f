package com.elsario.rollsroyce.util.exceptions;

/**
 * Thrown when a section or sub section title is not in the content.
 */
public class SectionNotFoundException extends Exception {

    public SectionNotFoundException(String message) {
        super(message);
    }

}
