/*
 * Shows one example sentence above its translation. Through bind, it colors every whole-word,
 * case-insensitive occurrence of the headword in a fixed blue, using highlight.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsInfoModel.ExampleBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewWordsExample extends LinearLayout {

    private TextView englishView;
    private TextView chineseView;

    public ViewWordsExample(Context context) {
        this(context, null);
    }

    public ViewWordsExample(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {

        inflate(context, R.layout.view_wordsexample, this);
        chineseView = (TextView) findViewById(R.id.mChinese);
        englishView = (TextView) findViewById(R.id.mEnglish);
    }

    /**
     * Shows the sentence without any highlighting.
     */
    public void setData(ExampleBean res) {
        bind(res, null);
    }

    public void bind(ExampleBean res, String word) {
        chineseView.setText(res.translate);

        // Pattern.quote makes any regex characters in the word literal, and the \b anchors limit
        // matches to whole words: for "act", "Act now" colors "Act", but "action" stays plain. An
        // empty or null word skips highlighting.
        String keyword = TextUtils.isEmpty(word) ? null : "\\b" + Pattern.quote(word) + "\\b";
        englishView.setText(TextUtils.isEmpty(word)
                ? res.example
                : highlight(res.example, keyword, Color.rgb(35, 151, 255)));
    }

    /**
     * 高亮显示关键字
     *
     * @param content      文本
     * @param keyword      关键字
     * @param highlightColor 高亮颜色
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder highlight(String content, String keyword, int highlightColor) {

        SpannableStringBuilder stringBuilder;
        // Empty content or an empty keyword yields an unstyled builder over the content.
        if (TextUtils.isEmpty(content)) {
            stringBuilder = new SpannableStringBuilder(content);
        } else if (TextUtils.isEmpty(keyword)) {
            stringBuilder = new SpannableStringBuilder(content);
        } else {
            stringBuilder = new SpannableStringBuilder(content);
            //创建一个 pattern
            Pattern p = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE);
            //匹配
            Matcher m = p.matcher(content);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                //设置高亮
                ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                if (start != -1) {
                    stringBuilder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return stringBuilder;
    }
}
