/*
 * Single shared holder of a WordsBean list, created when the class loads. getWords creates the
 * list on first use and returns it live, and clearWords empties it without discarding it.
 */
package com.jalsaza.universitystrategy.utils;

import com.jalsaza.universitystrategy.model.interfaceModel.WordsBean;

import java.util.ArrayList;
import java.util.List;

public class WordCache {

    public static WordCache getInstance() {
        return instance;
    }

    public static WordCache instance = new WordCache();

    private List<WordsBean> words;

    private WordCache() {
    }

    public List<WordsBean> getWords() {
        if (words == null) {
            words = new ArrayList<>();
        }
        return words;
    }

    public void clearWords() {
        if (words != null) {
            words.clear();
        }
    }
}
