/*
 * Response for school scores, split into four admission batches. Each batch is a
 * SchoolScoreInfoList with two lists, score_list_li and score_list_wen. Every item gives a year,
 * average, weici, shengkong and luqurenshu as text.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class SchScoreInfoResModel extends InterfaceResponseBase {
    public SchoolScoreInfoBenkeyipiModel res;

    /**
     * Each batch field stays null until it is set, so check it before reading its lists.
     */
    public static class SchoolScoreInfoBenkeyipiModel {
        public SchoolScoreInfoList benkeyipi;
        public SchoolScoreInfoList benkesanpi;
        public SchoolScoreInfoList benkeerpi;
        public SchoolScoreInfoList zhuankepi;
    }

    public static class SchoolScoreInfoList {
        public List<SchoolScoreInfoItem> score_list_li;
        public List<SchoolScoreInfoItem> score_list_wen;
    }

    public static class SchoolScoreInfoItem {
        public String avg;
        public String weici;
        public String shengkong;
        public String luqurenshu;
        public String year;
    }
}
