/*
 * Row of a photo album list. The constructor fixes the folder path, the image count and the first
 * image's path. Only getters read them back, so a row cannot change after it is built.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

/**
 * 相册列表的一项：相册路径、图片个数、第一张图片的路径
 */

public class PhotoAlbumLVItem {
    private String pathName;
    private int fileCount;
    private String firstImagePath;

    public PhotoAlbumLVItem(String pathName, int fileCount, String firstImagePath) {
        this.pathName = pathName;
        this.fileCount = fileCount;
        this.firstImagePath = firstImagePath;
    }

    public String getPathName() {
        return pathName;
    }

    public int getFileCount() {
        return fileCount;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }
}
