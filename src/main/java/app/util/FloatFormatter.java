/*
 * Rounds to a given number of decimals, treating a negative count as 0. Example: 1.26f with 1
 * decimal gives 12.6, which truncates to 12; the fraction 0.6 rounds it up to 13, giving "1.3".
 */
package app.util;

public abstract class FloatFormatter {

    // -- メソッド --
    public static final String format(float value, int decimals) {
        decimals = Math.max(decimals, 0);
        final float maxItemToRound = (float) Math.pow(10, decimals);
        value = value * maxItemToRound;
        // The cast truncates toward zero, so for a negative value the fraction is negative and
        // never rounds up: -1.26f with 1 decimal gives "-1.2".
        int i = (int) value;
        float trailingValue = value - i;
        i = (trailingValue >= 0.5f) ? (++i) : i;
        value = i / maxItemToRound;

        return (decimals > 0) ? String.valueOf(value) : String.valueOf((int) value);
    }
}
