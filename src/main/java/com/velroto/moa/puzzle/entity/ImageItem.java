/*
 * Holds the corner points of one picture area as a list of Coordinates, stored and returned as the
 * same reference without checks.
 */
package com.velroto.moa.puzzle.entity;

import java.util.List;

/**
 * 一张图片的区域：按左上、右上、右下、左下顺序的四个角点。
 */
public class ImageItem {

    private List<Coordinates> coordinates;

    public List<Coordinates> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<Coordinates> coordinates) {
        this.coordinates = coordinates;
    }
}
