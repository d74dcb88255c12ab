/*
 * Three prompt kinds, each pairing a drawable icon resource id with a colour resource id that
 * callers read through the two getters.
 */
package com.jalsaza.universitystrategy.utils;

import com.jalsaza.universitystrategy.R;

/**
 * 提示类型
 */
public enum PromptType {
    ERROR(R.drawable.common_bounced_icon_error, R.color.prompt_error),
    WARNING(R.drawable.common_bounced_icon_warning, R.color.prompt_warning),
    SUCCESS(R.drawable.common_bounced_icon_successful, R.color.prompt_success);

    private int iconRes;
    private int colorRes;

    private PromptType(int iconRes, int colorRes) {
        this.iconRes = iconRes;
        this.colorRes = colorRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getColorRes() {
        return colorRes;
    }
}
