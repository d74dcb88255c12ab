/*
 * Holds a single url String and nothing else.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class UserGameFaceModel {
    public String url;
}
