/*
 * Response wrapper for one TiKuIndex object. It groups two ZhenTiPaper lists, the subject Icon
 * entries and a Remaining start and end pair. TiKuMoreModel also reuses ZhenTiPaper.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class TiKuIndexModel extends InterfaceResponseBase {


    public TiKuIndex res;

    public static class TiKuIndex {
        public List<ZhenTiPaper> mokao_paper;
        public List<ZhenTiPaper> zhenti_paper;
        public List<Icon> icon;
        public Remaining remaining;
    }



    public static class Icon {
        public String subject_id;
        public String subject_icon;
        public String subject_name;
    }

    public static class Remaining {
        public String end;
        public String start;
    }

    public static class ZhenTiPaper {
        public String paper_id;
        public String name;
        public String subject_id;
        public String subject_name;
        /**
         * The only primitive field here. If it is left unset it stays 0.0f rather than null.
         */
        public float zhunquelv;
        public String join_num;

    }
}
