package com.quarira.transkey.pattern.zhanghai;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The keypad's TransKeyPatternView stops at its hidden-string setup when a cell is added, so its base view is driven. */
@RunWith(RobolectricTestRunner.class)
public class PatternViewTest {

    @Test
    public void patternStartIsReportedWhenTheFirstCellIsInAMovesHistory() {
        PatternView view = new PatternView(RuntimeEnvironment.getApplication(), null, 0);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        List<String> calls = new ArrayList<>();
        view.setOnPatternListener(new PatternListener() {
            public void onPatternStart() { calls.add("start"); }
            public void onPatternCleared() { calls.add("cleared"); }
            public void onPatternCellAdded(List<PatternCell> pattern) { calls.add("cell"); }
            public void onPatternDetected(List<PatternCell> pattern) { calls.add("detected"); }
        });

        long t = SystemClock.uptimeMillis();
        // The finger goes down between the cells; the first cell is crossed in a batched sample.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        MotionEvent move = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 50, 0);
        move.addBatch(t + 20, 55, 55, 1, 1, 0);
        view.onTouchEvent(move);

        assertEquals(List.of("cleared", "cell", "start"), calls);
    }
}
