package com.elsario.rollsroyce.util.exceptions;

/**
 * Thrown when an element type has no view to show it.
 */
public class ViewTypeNotImplementedException extends Exception {

    public ViewTypeNotImplementedException(String message) {
        super(message);
    }

}
