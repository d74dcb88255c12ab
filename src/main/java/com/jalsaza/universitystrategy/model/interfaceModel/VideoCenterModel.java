/*
 * Response wrapper whose res is a list of VideoModel records.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class VideoCenterModel extends InterfaceResponseBase {


    public List<VideoModel> res;

}
