package color;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WhitePointsTest {

    @Test
    public void referenceWhiteIsTheD50WhiteAtLuminanceOne() {
        WhitePoints points = WhitePoints.INSTANCE;
        MaskTextView d50 = points.getIlluminantD50();
        float[] xyz = points.getReferenceWhiteXyz();
        assertEquals(d50.getX() / d50.getY(), xyz[0], 1e-5f);
        assertEquals(1f, xyz[1], 0f);
        assertEquals((1 - d50.getX() - d50.getY()) / d50.getY(), xyz[2], 1e-5f);
        assertEquals(0.31271f, points.getIlluminantD65().getX(), 0f);
        assertEquals(0.32902f, points.getIlluminantD65().getY(), 0f);
    }
}
