/*
 * Id and name pair, the element type of LiveListModel.live_subject.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class LiveSubjectModel {
    public String id;
    public String name;
}
