/*
 * Describes an image by a type string, a URL and an integer subType.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

public class NomalImage {
    public String type;
    public String url;
    public int subType;
}
