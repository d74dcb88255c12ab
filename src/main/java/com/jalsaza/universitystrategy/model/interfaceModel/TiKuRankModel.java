/*
 * Response wrapper holding two TiKuRank lists, myrank and rank. true_rate and rank_num are
 * primitives, so unset values read as 0.0 and 0 instead of null.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class TiKuRankModel extends InterfaceResponseBase {

    public TiKuRanks res;

    public static class TiKuRanks {
        public List<TiKuRank> myrank;
        public List<TiKuRank> rank;
    }

    public static class TiKuRank {
        public String user_id;
        public String nickname;
        public String avatar;
        public String total_num;
        public float  true_rate;
        public int rank_num;
    }
}
