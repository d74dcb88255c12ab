/*
 * Carries a lesson list of PlistSkuModel entries next to a separate list of progress records, each
 * holding a detail_id, a duration string and an int study_status.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class LessonRspModel extends InterfaceResponseBase {
    public ResBean res;

    public static class ResBean {
        public List<PlistSkuModel> lesson_info;
        public List<ProgressInfo> progress_info;
    }

    public static class ProgressInfo {
        public String detail_id;
        public String last_study_duration;
        public int study_status;
    }
}
