/*
 * Response wrapper whose res field holds a single MajorQuerIntroModel.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class MajorQuerIntroResponsModel extends InterfaceResponseBase{
    public MajorQuerIntroModel res;
}
