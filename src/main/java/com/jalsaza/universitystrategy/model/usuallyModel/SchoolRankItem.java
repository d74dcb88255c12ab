/*
 * Serializable page of one ranking: its ID and name, a list of SchoolInfo entries, and index,
 * total, pagesize and break_count as strings.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import java.io.Serializable;
import java.util.List;

public class SchoolRankItem implements Serializable{

    public String index;
    public List<SchoolInfo> school_list;

    public String rank_id;
    public String rank_name;
    public String total;
    public String pagesize;
    public String break_count;
}
