/*
 * Fallback longitude and latitude in decimal degrees, kept as mutable static fields.
 */
package com.jalsaza.universitystrategy.constants;

/**
 * @desc 默认位置
 */
public class DefaultLocation {
    public static double defaultLongitude = 116.3054;
    public static double defaultLatitude = 39.9826;
}
