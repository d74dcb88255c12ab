/*
 * Response for school images: res gives a total as text and a list of entries, each holding only
 * an image url.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class SchInfoImageResModel extends InterfaceResponseBase {
    public SchoolInfoImageListModel res;

    public static class SchoolInfoImageListModel {
        public String total;
        public List<SchoolInfoImageList> list;
    }

    public static class SchoolInfoImageList {
        public String img_url;
    }
}
