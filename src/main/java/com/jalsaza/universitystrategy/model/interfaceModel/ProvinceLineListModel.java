/*
 * Response for province lines: res wraps a list whose entries each give a year, a batch and a
 * shengkong value, all as text.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class ProvinceLineListModel extends InterfaceResponseBase {
    public ProvinceLineList res;
    public static class ProvinceLineList {
        public List<ProvinceLineModel> list;
    }
    public static class ProvinceLineModel {
        public String year;
        public String batch;
        public String shengkong;
    }
}
