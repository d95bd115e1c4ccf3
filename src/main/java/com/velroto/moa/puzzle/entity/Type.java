/*
 * Holds the picture areas of one style and exposes only a getter.
 */
package com.velroto.moa.puzzle.entity;

import java.util.List;

/**
 * 一种模板样式：pic 中每一项是一张图片所占的区域。
 */
public class Type {

    private List<ImageItem> pic;

    public List<ImageItem> getPic() {
        return pic;
    }
}
