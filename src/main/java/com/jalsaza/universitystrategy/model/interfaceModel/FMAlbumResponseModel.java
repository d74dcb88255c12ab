/*
 * Response whose res field is a list of AlbumBean entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class FMAlbumResponseModel extends InterfaceResponseBase {


    public List<AlbumBean> res;

}
