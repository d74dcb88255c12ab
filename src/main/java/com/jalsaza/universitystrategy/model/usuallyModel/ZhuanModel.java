/*
 * Wraps a single list of MajorSectionListInfoModel entries in the field zhuan.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import java.util.List;


public class ZhuanModel {
    public List<MajorSectionListInfoModel> zhuan;
}
