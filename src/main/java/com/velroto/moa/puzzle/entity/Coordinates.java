/*
 * Holds one x,y point as floats, used by ImageItem for the corners of a picture area; the
 * no-argument constructor leaves both at 0.
 */
package com.velroto.moa.puzzle.entity;

/**
 * 一个坐标点。
 */
public class Coordinates {

    private float x;
    private float y;

    public Coordinates() {
    }

    public Coordinates(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
