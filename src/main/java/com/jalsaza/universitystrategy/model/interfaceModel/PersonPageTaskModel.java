/*
 * Task entry whose id, name, target, exp and gold are all strings.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class PersonPageTaskModel {


    public String id;
    public String name;
    public String target;
    public String exp;
    public String gold;

}
