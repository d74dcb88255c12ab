/*
 * Keeps answer records for prediction questions in one shared, insertion-ordered map. The keys or
 * the values are joined into comma-separated strings for submission.
 */
package com.jalsaza.universitystrategy.utils;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 预测题的作答记录：题目id -> 掌握情况（"1"掌握，"2"未掌握），按记录顺序提交
 */
public class QuestionRecordManager {
    private static QuestionRecordManager instance;
    /**
     * Insertion order keeps ids and values aligned. Records a=1 then b=2 give ids "a,b" and values
     * "1,2", and rewriting a keeps its first position.
     */
    private final Map<String, String> records = new LinkedHashMap<>();

    public static synchronized QuestionRecordManager getInstance() {
        if (instance == null) {
            instance = new QuestionRecordManager();
        }
        return instance;
    }

    /**
     * Returns the live map, so changes made by the caller alter the stored records.
     */
    public Map<String, String> getRecords() {
        return records;
    }

    /**
     * @param overwrite false时不覆盖已有的记录
     */
    public void saveRecord(String questionId, String value, boolean overwrite) {
        if (overwrite || !records.containsKey(questionId)) {
            records.put(questionId, value);
        }
    }

    public String get(String questionId) {
        return records.get(questionId);
    }

    /**
     * 以逗号连接的题目id（ids为true）或掌握情况
     */
    public String getRecordString(boolean ids) {
        return TextUtils.join(",", ids ? records.keySet() : records.values());
    }
}
