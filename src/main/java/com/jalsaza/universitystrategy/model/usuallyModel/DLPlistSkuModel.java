/*
 * Extends PlistSkuModel with a title and an ID, plus download bookkeeping: a state code, the total
 * and finished sizes, a local path and an index string.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import com.jalsaza.universitystrategy.model.interfaceModel.PlistSkuModel;


public class DLPlistSkuModel extends PlistSkuModel {
    public String skuTitle;
    public String skuId;
    public int lesson_dl_state;
    public int lesson_dl_totalsize;
    public int lesson_dl_finishsize;
    public String lesson_dl_path;
    public String lesson_dl_index;
}
