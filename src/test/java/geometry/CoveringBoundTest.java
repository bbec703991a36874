/*
 * Checks that extending a bound by a conductor group covers the whole group, from the first
 * conductor's left edge to the last one's right edge.
 */
package geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CoveringBoundTest
{
    @Test
    void zoomAllBoundHoldsEveryConductorOfAGroup()
    {
        // three conductors 500 um apart
        GeometryElement[] groups = {
                new RectangleConductors("r", false, 5.8e7f, 200, 35, 0, 0, 3, 500),
                new TrapezoidConductors("t", false, 5.8e7f, 150, 170, 35, 0, 0, 3, 500),
                new CircularConductors("c", false, 5.8e7f, 35, 0, 0, 3, 500)};
        // With pitch 500 the third conductor starts at 1000, so its right edge is 1000 plus 200
        // for the rectangle, 170 for the wider trapezoid side and 35 for the circle.
        float[] right = {1200, 1170, 1035};
        for (int i = 0; i < groups.length; i++)
        {
            Bound b = new Bound();
            groups[i].extendCoveringBound(b);
            assertEquals(0, b.mMinX, 1e-3, groups[i].toString());
            assertEquals(right[i], b.mMaxX, 1e-3, groups[i].toString());
        }
    }
}
