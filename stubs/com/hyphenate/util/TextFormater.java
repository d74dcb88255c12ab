/*
 * Stand-in for the Hyphenate chat SDK's TextFormater (com.hyphenate.util), which can't be had here:
 * a file size as text, e.g. 512B, 1.50KB, 2.00MB.
 */
package com.hyphenate.util;

import java.util.Locale;

public class TextFormater {
    public static String getDataSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
