/*
 * Represents a dielectric layer defined by material values and a thickness in micrometres. Its
 * drawing rectangle starts 0 to 200 wide and from 0 up to the thickness; setHorizontal later
 * changes the horizontal span, and the bound, hit and draw methods add the inherited vertical draw
 * offset. toXsctn writes only the material values and thickness, with both offsets fixed at 0.0.
 */
package geometry;

import common.LengthEnum;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Locale;

public final class DielectricLayer extends GeometryElement
{
    //dielectric parameters
    private String mName;
    private float mEr;
    private float mMur;
    private float mTanD;

    //dielectric geometry parameters unit: um
    private float mThickness_um;

    //drawing bounds
    private float mMinX;
    private float mMinY;
    private float mMaxX;
    private float mMaxY;

    private final float mCornerRadius;
    private final float mBorderWidth;

    private final Color mColor;
    private final Color mBorderColor;

    /**
     * Drawing-only constructor: bounds and corner radius are given directly, and the material
     * values and thickness stay at zero.
     */
    public DielectricLayer(Color fillColor, Color borderColor, float borderWidth,
            float minX, float minY, float maxX, float maxY, float radius)
    {
        mColor = fillColor;
        mBorderColor = borderColor;
        mBorderWidth = borderWidth;

        mMinX = minX;
        mMinY = minY;
        mMaxX = maxX;
        mMaxY = maxY;

        mCornerRadius = radius;
    }

    public DielectricLayer(String name, float er, float mur, float tand, float thickness)
    {
        mName = name;
        mEr = er;
        mMur = mur;
        mTanD = tand;

        mThickness_um = thickness;

        mColor = DIELECTRIC_FILL_COLOR;
        mBorderColor = DIELECTRIC_BORDER_COLOR;
        mBorderWidth = 1.0f;
        mCornerRadius = 0.0f;

        mMinX = 0.0f;
        mMinY = 0.0f;
        mMaxX = 200.f;
        mMaxY = thickness;
    }

    @Override
    public String toString()
    {
        return mName;
    }

    /**
     * Also resets the horizontal span to 0..200, so a span set by setHorizontal must be applied
     * again after this call.
     */
    public void set(String name, float er, float mur, float tand, float thickness)
    {
        mName = name;
        mEr = er;
        mMur = mur;
        mTanD = tand;

        mThickness_um = thickness;

        //reset geometry to default values
        mMinX = 0.0f;
        mMinY = 0.0f;
        mMaxX = 200.0f;
        mMaxY = thickness;
    }

    public String getName()
    {
        return mName;
    }

    public float getPermittivity()
    {
        return mEr;
    }

    public float getPermeability()
    {
        return mMur;
    }

    public float getLossTangent()
    {
        return mTanD;
    }

    public float getThickness()
    {
        return mThickness_um;
    }

    @Override
    public float getHeight()
    {
        return mThickness_um;
    }

    /**
     * Changes only the horizontal extent; the vertical extent stays tied to the thickness.
     */
    public void setHorizontal(float minX, float maxX)
    {
        mMinX = minX;
        mMaxX = maxX;
    }

    @Override
    public void extendCoveringBound(Bound b)
    {
        b.extend(mMinX, mDrawOffsetY + mMinY, mMaxX, mDrawOffsetY + mMaxY);
    }

    @Override
    public DielectricLayer contains(float x, float y)
    {
        // Edges count as inside; y is compared against the bounds after adding the draw offset.
        if (x >= mMinX && y >= mDrawOffsetY + mMinY && x <= mMaxX && y <= mDrawOffsetY + mMaxY)
        {
            return this;
        }

        return null;
    }

    @Override
    public float getSquareDistance(float x, float y)
    {
        float dx = x - 0.5f * (mMinX + mMaxX);
        float dy = y - (mDrawOffsetY + 0.5f * (mMinY + mMaxY));
        return dx * dx + dy * dy;
    }

    @Override
    public void draw(Graphics2D g, float sx, float sy, float scale)
    {
        g.setColor(mIsSelected ? SELECTED_FILL_COLOR : mColor);

        int minx = Math.round(sx + mMinX * scale);
        // Screen y is flipped, so the upper screen edge comes from mMaxY and the lower from mMinY.
        int miny = Math.round(sy - (mDrawOffsetY + mMaxY) * scale);

        int maxx = Math.round(sx + mMaxX * scale);
        int maxy = Math.round(sy - (mDrawOffsetY + mMinY) * scale);

        // Rounded layers are filled without a border; square ones get a border drawn over the
        // fill.
        if (mCornerRadius > 0.0f)
        {
            int radius = Math.round(mCornerRadius * scale);
            g.fillRoundRect(minx, miny, maxx - minx, maxy - miny, radius, radius);
        }
        else
        {
            g.fillRect(minx, miny, maxx - minx, maxy - miny);

            g.setColor(mBorderColor);
            g.drawRect(minx, miny, maxx - minx, maxy - miny);
        }
    }

    @Override
    public String toXsctn(LengthEnum unit)
    {
        // The thickness is converted from micrometres to the requested unit; permittivity, loss
        // tangent and permeability are written unconverted.
        return String.format(Locale.US,
                "DielectricLayer %1$s \\\n" +
                "\t-thickness %2$.3f \\\n" +
                "\t-lossTangent %4$g \\\n" +
                "\t-permittivity %3$.3f \\\n" +
                "\t-permeability %5$.3f \\\n" +
                "\t-xOffset 0.0 \\\n" +
                "\t-yOffset 0.0\n",
                mName, unit.convertFrom(mThickness_um, LengthEnum.um), mEr, mTanD, mMur);
    }
}
