package com.elsario.rollsroyce.data.model.elements;

/**
 * An image, named by its content file name (e.g. "images/car").
 */
public class RRImageElement extends Element {

    private String imageName;

    public String getImageName() {
        return imageName;
    }

}
