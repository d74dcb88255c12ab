/*
 * Holds a school's name, numeric ID and province, plus integer name_length and weight values.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

public class SchoolInfoBean {
    public String name;
    public int id;
    public int prov_id;
    public String prov_name;
    public int name_length;
    public int weight;

}
