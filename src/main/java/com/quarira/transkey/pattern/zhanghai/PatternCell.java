package com.quarira.transkey.pattern.zhanghai;

/** One cell of the 3x3 pattern grid; index = row * 3 + column. */
public class PatternCell {
    public final int row;
    public final int column;
    public final int index;

    public PatternCell(int row, int column) {
        this.row = row;
        this.column = column;
        this.index = row * 3 + column;
    }
}
