/*
 * Response whose payload is directly a list of purchased videos.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class ClassHasBuyModel extends InterfaceResponseBase {
	public List<VideoModel> res;
}
