/*
 * Template file model holding the style list; it has only a getter.
 */
package com.velroto.moa.puzzle.entity;

import java.util.List;

/**
 * 拼图模板文件（assets 中的 num_*_style）：style 中每一项是一种模板样式。
 */
public class Puzzle {

    private List<Type> style;

    public List<Type> getStyle() {
        return style;
    }
}
