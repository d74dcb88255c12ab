/*
 * Response whose payload is a list of albums.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class FMAlbumResModel extends InterfaceResponseBase {
    public List<AlbumBean> res;
}
