/*
 * Describes a remote image by type, URL, MD5 string, subType, width and height, with a Bitmap
 * field to hold the decoded picture.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import android.graphics.Bitmap;

public class RemoteImage {
    public String type;
    public String url;
    public String md5;
    public int subType;
    public int width;
    public int height;
    public Bitmap bitmap;
}
