package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class WordsInfoModel {

    /**
     * id : 588
     * name : cause
     * type :
     * yinbiao : kz
     * added : 0
     * word_id : 131
     * example : [{"example":"The research caused a storm of protest.","translate":"这项研究引起了一阵抗议风暴。"},{"example":"Natural causes were more likely the source of the contamination.","translate":"自然原因更可能是污染的根源。"}]
     * action : [{"type":"These concepts are useful both as a theory of cause and effect, and...","content":"These concepts are useful both as a theory of cause and effect, and as an explicit to-do list for planning and monitoring action."},{"type":"They caused all sorts of problems.","content":"They caused all sorts of problems."},{"type":"He was charged with causing bodily harm.","content":"He was charged with causing bodily harm."},{"type":"Pollution is causing climate change.","content":"Pollution is causing climate change."}]
     * next_word : 132
     * prev_word : 130
     */

    public String id;
    /**
     * id and word_id differ (588 and 131 in the sample). Neighbour links refer to word_id values.
     */
    public String name;
    public String type;
    public String yinbiao;
    public String added;
    public String word_id;
    public String voice;
    /**
     * next_word and prev_word are neighbouring word ids, e.g. 132 and 130 around word_id 131.
     */
    public String next_word;
    public String prev_word;
    public List<ExampleBean> example;
    public List<ActionBean> action;

    public static class ExampleBean {
        /**
         * example : The research caused a storm of protest.
         * translate : 这项研究引起了一阵抗议风暴。
         */

        public String voice;
        public String example;
        public String translate;
    }

    /**
     * Per the sample, type holds a shortened form of the sentence ending in "..." and content
     * holds the full text. Use content wherever the whole sentence is needed.
     */
    public static class ActionBean {
        /**
         * type : These concepts are useful both as a theory of cause and effect, and...
         * content : These concepts are useful both as a theory of cause and effect, and as an explicit to-do list for planning and monitoring action.
         */

        public String type;
        public String content;
    }

    //同反义词
    public static class ChangeBean {
        public String opposites;
    }


}
