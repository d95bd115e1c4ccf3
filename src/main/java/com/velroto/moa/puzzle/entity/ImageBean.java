/*
 * Serializable photo record with a path and a date, compared only by object identity because
 * equals is not overridden; photoDate can be set but has no getter.
 */
package com.velroto.moa.puzzle.entity;

import java.io.Serializable;

/**
 * 相册中的一张图片：路径和拍摄时间。随 Intent 的 "pics" 传给拼图页面，所以要可序列化。
 */
public class ImageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String path;// 图片路径
    private long photoDate;// 拍摄时间（毫秒）

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPhotoDate(long photoDate) {
        this.photoDate = photoDate;
    }
}
