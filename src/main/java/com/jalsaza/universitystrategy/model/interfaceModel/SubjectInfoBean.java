/*
 * A subject entry with an id, name, img text, the image size as ints, and an in-memory Bitmap.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import android.graphics.Bitmap;

public class SubjectInfoBean {
    public String id;    //专题id
    //标题
    public String name;
    public String img;
    public int img_width;
    public int img_height;
    public Bitmap bitmap;

}
