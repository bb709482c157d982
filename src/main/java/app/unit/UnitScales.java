package app.unit;

public abstract class UnitScales {

    /**
     * Makes a UnitScale; bit 2 of mask leaves fontScale at its default of 1.
     */
    public static UnitScale create$default(float density, float fontScale, int mask, Object unused) {
        final float fontScaleValue = (mask & 2) != 0 ? 1.0F : fontScale;
        return new UnitScale() {
            @Override
            public String toString() {
                return "UnitScale(density=" + density + ", fontScale=" + fontScaleValue + ")";
            }
        };
    }
}
