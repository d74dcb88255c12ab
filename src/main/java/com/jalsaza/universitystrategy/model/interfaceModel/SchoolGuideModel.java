/*
 * Response whose res gives the guide's content text and a cover value.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * 校园指南
 */
public class SchoolGuideModel extends InterfaceResponseBase {
    public SchoolGuide res;

    public static class SchoolGuide {
        public String content;
        public String cover;
    }
}
