/*
 * Models a row of equally spaced circular conductors in a cross-section: physical values are kept
 * in micrometres, and a drawing center and radii for the first circle are derived from them. The
 * other circles are not stored; each method reaches circle i through i times the pitch, shifting
 * right when drawing and moving the query point left when hit-testing. Bound extension,
 * hit-testing and drawing add the inherited vertical draw offset to the model y, and toXsctn
 * writes the same values as a text command in a chosen length unit.
 */
package geometry;

import common.LengthEnum;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.Locale;

public final class CircularConductors extends GeometryElement
{
    //conductor parameters unit: um
    private String mName;
    private boolean mIsGround;
    private float mConductivity;
    private float mDiameter_um; // [um]
    private int mNumber;
    private float mPitch_um;    // [um]

    //conductor geometry parameters unit: um
    private float mX_um;        // [um]
    private float mY_um;        // [um]

    //center position and radii of the first circle for drawing
    private float mX;
    private float mY;
    private float mRadiusX;
    private float mRadiusY;

    private final float mWidth; //draw line width

    private int mStartAngle;
    private final int mSweepAngle;

    private final Color mColor;     //draw border color
    private final Color mFillColor; //draw fill color

    /**
     * Drawing-only constructor: it sets one arc from a center, radii and angles, and leaves the
     * physical fields at their Java defaults (null name, zero diameter, offset and pitch).
     */
    public CircularConductors(float x, float y, float xr, float yr, int startAngle, int sweepAngle,
                              Color fillColor, Color color, float width)
    {
        mColor = color;
        mWidth = width;

        mX = x;
        mY = y;

        mRadiusX = xr;
        mRadiusY = yr;
        mStartAngle = startAngle;
        mSweepAngle = sweepAngle;

        mFillColor = fillColor;
        mNumber = 1;
    }

    public CircularConductors(String name, boolean isGround, float conductivity,
                              float diameter, float x, float y, int number, float pitch)
    {
        mName = name;
        mIsGround = isGround;
        mConductivity = conductivity;
        mDiameter_um = diameter;
        // The count is clamped to at least one, so zero or negative input still yields one circle;
        // set applies the same rule.
        mNumber = Math.max(number, 1);
        mPitch_um = pitch;

        mX_um = x;
        mY_um = y;

        mFillColor = CONDUCTOR_FILL_COLOR;
        mColor = CONDUCTOR_BORDER_COLOR;
        mWidth = 1.0f;

        // The offset is the lower-left corner of the first circle's box, so the center lies one
        // radius in from it; e.g. diameter 10 at x 5, y 0 gives radius 5 and center (10, 5).
        mRadiusY = mRadiusX = 0.5f * diameter;

        mX = x + mRadiusY;
        mY = y + mRadiusY;

        mStartAngle = 0;
        mSweepAngle = 360;
    }

    @Override
    public String toString()
    {
        return mName;
    }

    public void set(String name, boolean isGround, float conductivity,
                    float diameter, float x, float y, int number, float pitch)
    {
        mName = name;
        mIsGround = isGround;
        mConductivity = conductivity;
        mDiameter_um = diameter;
        mNumber = Math.max(number, 1);
        mPitch_um = pitch;

        mX_um = x;
        mY_um = y;

        mRadiusY = mRadiusX = 0.5f * diameter;

        mX = x + mRadiusY;
        mY = y + mRadiusY;
    }

    public String getName()
    {
        return mName;
    }
    
    public float getConductivity()
    {
        return mConductivity;
    }

    public float getDiameter()
    {
        return mDiameter_um;
    }

    public float getOffsetX()
    {
        return mX_um;
    }

    public float getOffsetY()
    {
        return mY_um;
    }

    public float getPitch()
    {
        return mPitch_um;
    }

    public int getNumber()
    {
        return mNumber;
    }

    public boolean isGround()
    {
        return mIsGround;
    }

    @Override
    public float getHeight()
    {
        return mDiameter_um;
    }

    @Override
    public float getMaxX()
    {
        // Right edge of the last circle; e.g. x 0, diameter 10 and three circles at pitch 20 give
        // 0 + 10 + 2·20 = 50.
        return mX_um + mDiameter_um + (mNumber - 1) * mPitch_um;
    }

    @Override
    public void extendCoveringBound(Bound b)
    {
        // The first circle's box covers the full vertical extent because all circles share one y;
        // only the right edge needs the last circle.
        b.extend(mX - mRadiusX, mDrawOffsetY + mY - mRadiusY,
                mX + mRadiusX, mDrawOffsetY + mY + mRadiusY);
        b.extendX(getMaxX()); //the last circle
    }

    @Override
    public CircularConductors contains(float x, float y)
    {
        // Moves the query into model coordinates so it can be compared with the undrawn center mY.
        y -= mDrawOffsetY;
        
        float min_x = mX - mRadiusX;
        float max_x = mX + mRadiusX;

        float min_y = mY - mRadiusY;
        float max_y = mY + mRadiusY;

        // Tests each circle's square bounding box rather than the disc, so box corners also count
        // as hits. Shifting x left by the pitch each round lets the first circle's box stand for
        // circle i; e.g. center x 10, radius 5, pitch 20 and a query at x 45 miss at 45 and 25 and
        // hit at 5 on the third round.
        for (int i = 0; i < mNumber; i++)
        {
            if (x >= min_x && y >= min_y && x <= max_x && y <= max_y)
            {
                return this; //contained
            }
            x -= mPitch_um; //next circle shift to left
        }

        return null; //not contained
    }
    
    @Override
    public float getSquareDistance(float x, float y)
    {
        float dy2 = y - (mDrawOffsetY + mY);
        dy2 *= dy2;
        
        float min = Float.MAX_VALUE;
        // Returns the squared distance to the nearest circle center, using the same leftward shift
        // as contains; dy2 is shared because all centers have one y.
        for (int i = 0; i < mNumber; i++)
        {
            float dx = x - mX;
            min = Math.min(min, dx * dx + dy2);
            x -= mPitch_um; //next circle shift to left
        }
        
        return min;
    }

    @Override
    public void draw(Graphics2D g, float sx, float sy, float scale)
    {
        // The stroke is saved and restored around the loop so later drawing keeps the caller's
        // stroke.
        Stroke old_stroke = g.getStroke();
        g.setStroke(new BasicStroke(mWidth * scale,
                BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));

        for (int i = mNumber; --i >= 0; )
        {
            int xr = (int) (mRadiusX * scale);
            int yr = (int) (mRadiusY * scale);

            int x = Math.round(sx + (i * mPitch_um + mX) * scale);
            // Screen y grows downward, so the model y is subtracted from the origin sy.
            int y = Math.round(sy - (mDrawOffsetY + mY) * scale);

            g.setColor(mIsSelected ? SELECTED_FILL_COLOR : mFillColor);
            g.fillArc(x - xr, y - yr, xr << 1, yr << 1, mStartAngle, mSweepAngle);

            g.setColor(mColor);
            g.drawArc(x - xr, y - yr, xr << 1, yr << 1, mStartAngle, mSweepAngle);
        }

        g.setStroke(old_stroke);
    }

    @Override
    public String toXsctn(LengthEnum unit)
    {
        // Keeps the gr name prefix in step with the ground flag: a ground conductor named sig is
        // written as grsig, and a non-ground one named grA as A.
        String name = mName;
        if (mIsGround)
        {
            if (!name.startsWith("gr")) name = "gr" + name;
        }
        else
        {
            if (name.startsWith("gr")) name = name.substring(2);
        }

        // Lengths are stored in micrometres and converted to the requested unit; conductivity is
        // written unconverted in %g form, and Locale.US keeps the decimal separator a dot.
        return String.format(Locale.US,
                "CircleConductors %1$s \\\n" +
                "\t-number %2$d \\\n" +
                "\t-pitch %3$.3f \\\n" +
                "\t-conductivity %4$g \\\n" +
                "\t-diameter %5$.3f \\\n" +
                "\t-xOffset %6$.3f \\\n" +
                "\t-yOffset %7$.3f\n",
                name, mNumber, unit.convertFrom(mPitch_um, LengthEnum.um), mConductivity,
                unit.convertFrom(mDiameter_um, LengthEnum.um),
                unit.convertFrom(mX_um, LengthEnum.um),
                unit.convertFrom(mY_um, LengthEnum.um));
    }
}
