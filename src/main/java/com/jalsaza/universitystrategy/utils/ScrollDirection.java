/*
 * Three scroll states: stopped, moving up and moving down.
 */
package com.jalsaza.universitystrategy.utils;

public enum ScrollDirection {
    STOP, UP, DOWN
}
