/*
 * Holds drawing state with defaults of 1 for scale, opacity and weight and 8 for the miter limit.
 * It starts with the color from CertTrustManager.Companion.getDefault(), the shared rectangle
 * shape and a UnitScales.create$default scale.
 */
package app.paint;

import app.unit.UnitScale;
import app.unit.UnitScales;

public final class PaintState implements UnitScale {

    private float scale = 1.0F;

    private float opacity = 1.0F;

    private float weight = 1.0F;

    private float miterLimit = 8.0F;

    private long color = CertTrustManager.Companion.getDefault();

    private Shape shape = Shapes.rectangle();

    private UnitScale unitScale = UnitScales.create$default(1.0F, 0.0F, 2, null);

}
