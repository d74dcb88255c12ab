/*
 * An empty class with no fields or methods beyond those of Object.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

public class WordsDeatailBean {
}
