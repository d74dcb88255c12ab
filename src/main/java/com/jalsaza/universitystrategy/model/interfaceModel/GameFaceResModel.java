/*
 * Response wrapper that holds one UserGameFaceModel in res, plus the inherited status fields.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class GameFaceResModel extends InterfaceResponseBase {
    public UserGameFaceModel res;

}
