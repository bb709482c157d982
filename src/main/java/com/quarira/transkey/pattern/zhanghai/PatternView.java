package com.quarira.transkey.pattern.zhanghai;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern lock view: the user draws a path through the cells; each cell joins the pattern
 * once (a cell jumped over on a straight line joins before the target), and lifting the finger
 * reports the pattern.
 */
public class PatternView extends View {

    private static final int SIZE = 3;

    protected boolean talkBackEnabled = false;
    protected int patternColor = Color.GRAY;
    protected int selectedPatternColor = Color.DKGRAY;
    protected int lineColor = Color.DKGRAY;
    protected int pathColor = Color.DKGRAY;

    private float dotSizeRatio = 0.2f;
    private float lineSizeRatio = 0.05f;
    private float hitFactor = 0.6f;
    private boolean inStealthMode = false;
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.NORMAL;
    private final List<PatternCell> pattern = new ArrayList<>();
    private final boolean[] selected = new boolean[SIZE * SIZE];
    private float touchX = -1, touchY = -1;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setDotSizeRatio(float ratio) {
        dotSizeRatio = ratio;
    }

    public void setLineSizeRatio(float ratio) {
        lineSizeRatio = ratio;
    }

    public void setHitFactor(float factor) {
        hitFactor = factor;
    }

    public void clearPattern() {
        pattern.clear();
        java.util.Arrays.fill(selected, false);
        displayMode = DisplayMode.NORMAL;
        invalidate();
    }

    public void addCellToPattern(PatternCell cell) {
        selected[cell.index] = true;
        pattern.add(cell);
        if (talkBackEnabled) {
            announceForAccessibility(String.valueOf(cell.index + 1));
        }
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
        invalidate();
    }

    public void handleActionUp() {
        touchX = touchY = -1;
        if (!pattern.isEmpty() && listener != null) {
            listener.onPatternDetected(new ArrayList<>(pattern));
        }
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    private PatternCell hitCell(float x, float y) {
        float radiusX = cellWidth() * hitFactor / 2;
        float radiusY = cellHeight() * hitFactor / 2;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                if (Math.abs(x - centerX(column)) <= radiusX && Math.abs(y - centerY(row)) <= radiusY) {
                    return new PatternCell(row, column);
                }
            }
        }
        return null;
    }

    // adds the cell under (x, y) if it is new, after a cell jumped over on the way
    private void detectAndAddCell(float x, float y) {
        PatternCell cell = hitCell(x, y);
        if (cell == null || selected[cell.index]) {
            return;
        }
        if (!pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                PatternCell middle = new PatternCell(last.row + dRow / 2, last.column + dColumn / 2);
                if (!selected[middle.index]) {
                    addCellToPattern(middle);
                }
            }
        }
        addCellToPattern(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                if (hitCell(x, y) != null && listener != null) {
                    listener.onPatternStart();
                }
                detectAndAddCell(x, y);
                touchX = x;
                touchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                boolean started = !pattern.isEmpty();
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddCell(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAddCell(x, y);
                if (!started && !pattern.isEmpty() && listener != null) {
                    listener.onPatternStart();
                }
                touchX = x;
                touchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                handleActionUp();
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellSize = Math.min(cellWidth(), cellHeight());
        boolean showPath = !inStealthMode || displayMode == DisplayMode.ERROR;
        int activeColor = displayMode == DisplayMode.ERROR ? Color.RED : selectedPatternColor;

        if (showPath && !pattern.isEmpty()) {
            pathPaint.setStrokeWidth(cellSize * lineSizeRatio);
            pathPaint.setColor(displayMode == DisplayMode.ERROR ? Color.RED : pathColor);
            PatternCell previous = null;
            for (PatternCell cell : pattern) {
                if (previous != null) {
                    canvas.drawLine(centerX(previous.column), centerY(previous.row),
                            centerX(cell.column), centerY(cell.row), pathPaint);
                }
                previous = cell;
            }
            if (touchX >= 0 && previous != null) {
                canvas.drawLine(centerX(previous.column), centerY(previous.row), touchX, touchY, pathPaint);
            }
        }

        float radius = cellSize * dotSizeRatio / 2;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                boolean on = showPath && selected[row * SIZE + column];
                dotPaint.setColor(on ? activeColor : patternColor);
                canvas.drawCircle(centerX(column), centerY(row), on ? radius * 1.5f : radius, dotPaint);
            }
        }
    }
}
