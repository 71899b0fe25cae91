// Stand-in for the EasyFloat library (com.lzf.easyfloat), which no registry serves.
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    /** The window shows only while none of the app's activities is in the foreground. */
    BACKGROUND
}
