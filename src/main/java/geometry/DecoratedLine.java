/*
 * Draws a polyline given as parallel x and y arrays in model coordinates, with an optional
 * arrowhead at either end. draw strokes each segment, then for each decorated end computes the
 * angle from the end point toward its neighbour and passes it to drawArrow, which builds the head
 * in screen coordinates with y flipped. The line only adds its vertices to a bound and is never
 * picked: contains returns null and getSquareDistance returns the largest float.
 */
package geometry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public final class DecoratedLine extends GeometryElement
{
    /***************************************************************************
     * line drawing styles and end decorations
     **************************************************************************/

    public static final int STYLE_SOLID = 0;
    public static final int STYLE_DASHED = 1;

    public static final int END_NONE = 0;

    public static final int END_ARROW = 1;
    public static final int END_SOLID_ARROW = 2;
    public static final int END_SOLID_ARROW_CAP = 3;

    /**
     * Angle between the line and each arrowhead wing.
     */
    private static final double ARROW_ANGLE = Math.toRadians(20);
    /**
     * Head length in model units for lines no wider than WIDTH_SMALL; wider lines use
     * ARROW_WIDTH_FACTOR times their width instead.
     */
    private static final float ARROW_MIN_LENGTH = 20.0f;
    private static final float ARROW_WIDTH_FACTOR = 4.0f;

    private Color mColor;
    private final float mWidth;

    private final float[] mLineX;
    private final float[] mLineY;

    private int mStyle = STYLE_SOLID;
    private int mStartDecoration = END_NONE;
    private int mEndDecoration = END_NONE;

    public DecoratedLine(Color color, float width, float[] x, float[] y)
    {
        mColor = color;
        mWidth = width;

        mLineX = x;
        mLineY = y;
    }

    public DecoratedLine(Color color, float[] x, float[] y)
    {
        this(color, WIDTH_SMALL, x, y);
    }

    public void setStyle(int style)
    {
        mStyle = style;
    }

    /**
     * Returns this so the end decorations can be set while building the line.
     */
    public DecoratedLine setEnds(int start, int end)
    {
        mStartDecoration = start;
        mEndDecoration = end;
        return this;
    }

    @Override
    public void extendCoveringBound(Bound b)
    {
        // Adds each vertex as given; the stroke width is not included in the bound.
        float[] ox = mLineX;
        float[] oy = mLineY;

        for (int i = 0, l = ox.length; i < l; i++)
        {
            b.extendX(ox[i]);
            b.extendY(oy[i]);
        }
    }

    @Override
    public DecoratedLine contains(float x, float y)
    {
        return null;
    }

    @Override
    public float getSquareDistance(float x, float y)
    {
        return Float.MAX_VALUE;
    }

    private void drawArrow(Graphics2D g, int decoration, float sx, float sy, float scale,
                                  double angle, float x0, float y0)
    {
        // Example: width 10, above WIDTH_SMALL, gives a length of 40, which at scale 2 is 80
        // pixels.
        float length = ARROW_MIN_LENGTH;
        if (mWidth > WIDTH_SMALL) length = ARROW_WIDTH_FACTOR * mWidth;
        length *= scale;

        // Converts the end point to screen coordinates; y is subtracted because screen y grows
        // downward, which is also why every sine term below is subtracted from y0.
        x0 = sx + scale * x0; y0 = sy - scale * y0;

        switch (decoration)
        {
            // Open head: two strokes from the wing tips at angle plus and minus ARROW_ANGLE back
            // to the end point. The angle points along the line toward the neighbouring point, so
            // the wings lie back over the line.
            case END_ARROW:
            {
                g.drawLine(
                        Math.round(x0 + length * (float) Math.cos(angle + ARROW_ANGLE)),
                        Math.round(y0 - length * (float) Math.sin(angle + ARROW_ANGLE)),
                        Math.round(x0),
                        Math.round(y0));

                g.drawLine(
                        Math.round(x0 + length * (float) Math.cos(angle - ARROW_ANGLE)),
                        Math.round(y0 - length * (float) Math.sin(angle - ARROW_ANGLE)),
                        Math.round(x0),
                        Math.round(y0));
                break;
            }

            case END_SOLID_ARROW:
            {
                // Filled triangle whose tip is moved 2·cos(20°)·scale·width past the end point, on
                // the side away from the neighbouring point, with the two wing tips as its other
                // corners.
                int[] xp = new int[3];
                int[] yp = new int[3];

                float width2 = 2.0f * (float) Math.cos(ARROW_ANGLE) * scale * mWidth;

                float sin_angle_w2 = width2 * (float) Math.sin(angle);
                float cos_angle_w2 = width2 * (float) Math.cos(angle);

                xp[0] = Math.round(x0 - cos_angle_w2); 
                yp[0] = Math.round(y0 + sin_angle_w2);
                
                xp[1] = Math.round(x0 + length * (float) Math.cos(angle + ARROW_ANGLE)); 
                yp[1] = Math.round(y0 - length * (float) Math.sin(angle + ARROW_ANGLE));
                
                xp[2] = Math.round(x0 + length * (float) Math.cos(angle - ARROW_ANGLE));
                yp[2] = Math.round(y0 - length * (float) Math.sin(angle - ARROW_ANGLE));

                g.fillPolygon(xp, yp, xp.length);
                break;
            }

            // Filled quadrilateral with a flat base: two points half a scaled width to either side
            // of the end point, perpendicular to the line, plus the two wing tips. This case also
            // replaces the graphics stroke with one of that half width, at least one pixel.
            case END_SOLID_ARROW_CAP :
            {
                float width2 = 0.5f * scale * mWidth;
                g.setStroke(new BasicStroke(Math.max(width2, 1.0f),
                        BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));

                float sin_angle_w2 = width2 * (float) Math.sin(angle);
                float cos_angle_w2 = width2 * (float) Math.cos(angle);

                int[] xp = new int[4];
                int[] yp = new int[4];

                xp[0] = Math.round(x0 + sin_angle_w2);
                yp[0] = Math.round(y0 + cos_angle_w2);

                xp[1] = Math.round(x0 - sin_angle_w2);
                yp[1] = Math.round(y0 - cos_angle_w2);

                xp[2] = Math.round(x0 + length * (float) Math.cos(angle + ARROW_ANGLE));
                yp[2] = Math.round(y0 - length * (float) Math.sin(angle + ARROW_ANGLE));

                xp[3] = Math.round(x0 + length * (float) Math.cos(angle - ARROW_ANGLE));
                yp[3] = Math.round(y0 - length * (float) Math.sin(angle - ARROW_ANGLE));

                g.fillPolygon(xp, yp, xp.length);
                break;
            }
        }
    }

    @Override
    public void draw(Graphics2D g, float sx, float sy, float scale)
    {
        g.setColor(mColor);
        // Stroke width scales with zoom but never falls below one pixel, so thin lines stay
        // visible at small scales.
        g.setStroke(new BasicStroke(Math.max(mWidth * scale, 1.0f),
                BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));

        //draw the line
        float[] ox = mLineX;
        float[] oy = mLineY;
        // Each segment joins point i-1 to point i; with fewer than two points nothing is drawn.
        // Both arrays are read up to the length of the x array.
        for (int i = 1, l = ox.length; i < l; i++)
        {
            g.drawLine(
                    Math.round(sx + ox[i - 1] * scale),
                    Math.round(sy - oy[i - 1] * scale),
                    Math.round(sx + ox[i] * scale),
                    Math.round(sy - oy[i] * scale));
        }

        // draw decoration
        if (mStartDecoration != END_NONE)
        {
            // A decorated end needs at least two points, since its angle uses the neighbouring
            // point.
            float x0 = ox[0];
            float y0 = oy[0];

            float dx = ox[1] - x0;
            float dy = oy[1] - y0;

            // Direction of the first segment seen from the start; e.g. from (0,0) to (10,0) it is
            // 0, so the wings open toward positive x along the line.
            double angle = Math.atan2(dy, dx);    //rad

            drawArrow(g, mStartDecoration, sx, sy, scale, angle, x0, y0);
        }

        if (mEndDecoration != END_NONE)
        {
            int end = ox.length - 1;

            float x0 = ox[end];
            float y0 = oy[end];

            // The pre-decrement turns end into the index of the second-to-last point, giving the
            // direction from the last point back along the line.
            float dx = ox[--end] - x0;
            float dy = oy[end] - y0;

            double angle = Math.atan2(dy, dx);    //rad

            drawArrow(g, mEndDecoration, sx, sy, scale, angle, x0, y0);
        }
    }
}
