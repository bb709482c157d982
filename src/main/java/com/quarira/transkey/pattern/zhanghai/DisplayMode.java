package com.quarira.transkey.pattern.zhanghai;

/** How the drawn pattern is shown: as entered, or as a wrong pattern. */
public enum DisplayMode {
    NORMAL,
    ERROR
}
