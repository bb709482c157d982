package com.quarira.transkey.pattern.zhanghai;

/** Outcome of a drawn pattern reported to the pattern screen. */
public enum PatternStatus {
    TOO_SHORT
}
