/*
 * Response wrapper whose res is a plain list of TiKuIndexModel.ZhenTiPaper entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class TiKuMoreModel extends InterfaceResponseBase {

    public List<TiKuIndexModel.ZhenTiPaper> res;

}
