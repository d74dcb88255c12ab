/*
 * Wraps a single list of MajorSectionListInfoModel entries in the field ben.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import java.util.List;


public class BenModel {
    public List<MajorSectionListInfoModel> ben;
}
