package com.lormetor.unicorn.paintbynumber.svg.model;

/**
 * One palette colour of a picture, numbered from 1 in the order the colours first appear.
 */
public class ColorItem {
    private final int id;
    private final int color;

    public ColorItem(int id, int color) {
        this.id = id;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public int getColor() {
        return color;
    }
}
