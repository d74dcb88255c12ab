// Stand-in for MsgFaceUtils of the emoji input library (com.huang.androidemojidemo), which no
// package registry serves: the face table the input views page through. It holds the app's own
// emoji set (utils/EmojiResources), so a picked face is written in the codes the app reads back.
package com.huang.androidemojidemo;

import com.jalsaza.universitystrategy.utils.EmojiResources;

public class MsgFaceUtils {

    /** Drawable of each face. */
    public static int[] faceImgs = EmojiResources.emojiResIds;

    /** Name of each face, at the same index as its drawable: "emoji_" plus its code in lower case. */
    public static String[] faceImgNames = new String[EmojiResources.emojiCodes.length];

    static {
        for (int i = 0; i < faceImgNames.length; i++) {
            String code = EmojiResources.emojiCodes[i];
            faceImgNames[i] = "emoji_" + code.substring(1, code.length() - 1).toLowerCase();
        }
    }
}
