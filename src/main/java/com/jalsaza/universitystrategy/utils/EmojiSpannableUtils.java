/*
 * Converts between emoji codes in text and image spans. toEmojiSpannable and buildSpan cover each
 * code's range with an ImageSpan whose source is that code, and emojiSpansToText puts those
 * sources back as text. Codes and drawables come from two parallel arrays in EmojiResources that
 * are matched by index.
 */
package com.jalsaza.universitystrategy.utils;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.jalsaza.universitystrategy.GKApplication;

/**
 * 表情文字与图片的互转：文本中的表情代码（如[1f601]，见 EmojiResources）显示为图片，
 * 提交时图片再转回代码
 */
public class EmojiSpannableUtils {
    /**
     * Icon edge lengths in dp, converted to pixels on each call.
     */
    private static final float SMALL_SIZE_DP = 16F;
    private static final float NORMAL_SIZE_DP = 20F;

    /**
     * 把文本中的表情代码换成图片，isSmall为true时用小图
     */
    public static SpannableString toEmojiSpannable(String text, boolean isSmall) {
        // A null text yields an empty spannable instead of throwing.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(text)) {
            return spannable;
        }
        int size = AppUtils.dpToPx(isSmall ? SMALL_SIZE_DP : NORMAL_SIZE_DP);
        for (int i = 0; i < EmojiResources.emojiCodes.length; i++) {
            String code = EmojiResources.emojiCodes[i];
            int index = text.indexOf(code);
            while (index >= 0) {
                spannable.setSpan(newSpan(EmojiResources.emojiResIds[i], code, size), index, index + code.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after each match, so "[1f601][1f601]" gets two spans, at 0
                // and at 7.
                index = text.indexOf(code, index + code.length());
            }
        }
        return spannable;
    }

    /**
     * 输入框中插入的表情：文字为表情代码，显示为图片
     */
    public static SpannableString buildSpan(int resId, String code) {
        SpannableString spannable = new SpannableString(code);
        // Emojis inserted in the input box always use the normal size.
        spannable.setSpan(newSpan(resId, code, AppUtils.dpToPx(NORMAL_SIZE_DP)), 0, code.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 把表情图片换回表情代码，得到要提交的文本
     */
    public static String emojiSpansToText(CharSequence text) {
        if (text == null) {
            return "";
        }
        // Plain text cannot hold ImageSpans, so it is returned as it is.
        if (!(text instanceof Spanned)) {
            return text.toString();
        }
        // Works on a copy, so the caller's text keeps its spans.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ImageSpan[] spans = builder.getSpans(0, builder.length(), ImageSpan.class);
        for (ImageSpan span : spans) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            // Spans without a source are left in place, and a negative start means the span is no
            // longer attached.
            if (span.getSource() != null && start >= 0) {
                builder.removeSpan(span);
                // Each replace shifts the positions after it, so start and end are read fresh for
                // each span inside the loop.
                builder.replace(start, end, span.getSource());
            }
        }
        return builder.toString();
    }

    private static ImageSpan newSpan(int resId, String code, int size) {
        // The bounds set next give the square size the span draws at.
        Drawable drawable = GKApplication.getInstance().getResources().getDrawable(resId);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, code);
    }
}
