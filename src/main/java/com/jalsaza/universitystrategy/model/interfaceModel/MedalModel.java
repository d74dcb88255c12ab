/*
 * A medal's id, name and image, all set by the constructor. It is Serializable so it can travel in
 * an Intent or Bundle.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.io.Serializable;

/**
 * 用户佩戴的勋章
 */

public class MedalModel implements Serializable {
    public String id;
    public String name;
    public String img;

    public MedalModel(String id, String name, String img) {
        this.id = id;
        this.name = name;
        this.img = img;
    }
}
