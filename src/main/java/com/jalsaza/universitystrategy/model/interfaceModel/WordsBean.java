package com.jalsaza.universitystrategy.model.interfaceModel;

public class WordsBean {

    /**
     * word_id : 131
     * name : cause
     * added : 0
     * first_word : c
     */

    public String word_id;
    public String name;
    public String added;  //0:未添加到计划/1:已添加到计划
    /**
     * first_word holds the first letter, e.g. c for cause in the sample.
     */
    public String first_word;
}
