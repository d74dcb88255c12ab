// Stand-in for EmojiParser of the emoji input library (com.huang.androidemojidemo), which no
// package registry serves: turns a face name into the text written for it (its code, e.g.
// "[1f601]") and that text into a span that shows the face's drawable.
package com.huang.androidemojidemo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.jalsaza.universitystrategy.utils.EmojiResources;

public class EmojiParser {

    private static EmojiParser instance;

    public static synchronized EmojiParser getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiParser();
        }
        return instance;
    }

    /** The code written for a face name of MsgFaceUtils.faceImgNames; other text is returned as it is. */
    public String convertEmoji(String faceName) {
        for (int i = 0; i < MsgFaceUtils.faceImgNames.length; i++) {
            if (MsgFaceUtils.faceImgNames[i].equals(faceName)) {
                return EmojiResources.emojiCodes[i];
            }
        }
        return faceName;
    }

    /** The text with the face drawable shown over all of it, sized to the line height of 20dp. */
    public SpannableString addFace(Context context, int imgId, String text) {
        SpannableString span = new SpannableString(text);
        Drawable drawable = context.getResources().getDrawable(imgId);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
        drawable.setBounds(0, 0, size, size);
        span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
