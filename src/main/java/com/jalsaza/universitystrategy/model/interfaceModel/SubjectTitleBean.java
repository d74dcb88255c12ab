/*
 * Plain data holder for a subject title: its id, name, image reference with width and height kept
 * as strings, and a decoded Bitmap.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import android.graphics.Bitmap;

public class SubjectTitleBean {
	public String id;
	public String name;
	public String img;
	public String img_width;
	public String img_height;
	public Bitmap bitmap;
}
