/*
 * Represents a rectangular dielectric region with permittivity, permeability and loss tangent, its
 * size and offset kept in micrometres. The physical constructor and set both copy offset and size
 * into the drawing bounds, which extendCoveringBound, contains, getSquareDistance and draw use
 * after adding the inherited vertical draw offset. toXsctn writes the physical values as a text
 * command in the chosen length unit.
 */
package geometry;

import common.LengthEnum;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Locale;

public final class DielectricBlock extends GeometryElement
{
    //dielectric parameters
    private String mName;
    private float mEr;
    private float mMur;
    private float mTanD;

    //dielectric geometry parameters unit: um
    private float mWidth_um;    // [um]
    private float mHeight_um;   // [um]
    private float mX_um;        // [um]
    private float mY_um;        // [um]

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
     * Drawing-only constructor: bounds and corner radius are given directly, while the material
     * and micrometre fields stay at zero and the name stays null.
     */
    public DielectricBlock(Color fillColor, Color borderColor, float borderWidth,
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

    public DielectricBlock(String name, float er, float mur, float tand,
                           float width, float height, float x, float y)
    {
        mName = name;
        mEr = er;
        mMur = mur;
        mTanD = tand;

        mWidth_um = width;
        mHeight_um = height;
        mX_um = x;
        mY_um = y;

        mColor = DIELECTRIC_BLOCK_FILL_COLOR;
        mBorderColor = DIELECTRIC_BLOCK_BORDER_COLOR;
        mBorderWidth = 1.0f;
        mCornerRadius = 0.0f;

        // Bounds follow from offset and size; e.g. width 100 and height 20 at (10, 5) span x 10 to
        // 110 and y 5 to 25.
        mMinX = x;
        mMinY = y;
        mMaxX = x + width;
        mMaxY = y + height;
    }

    @Override
    public String toString()
    {
        return mName;
    }

    /**
     * Replaces material and geometry and recomputes the drawing bounds as the constructor does;
     * colours, border width and corner radius keep their built values.
     */
    public void set(String name, float er, float mur, float tand,
                    float width, float height, float x, float y)
    {
        mName = name;
        mEr = er;
        mMur = mur;
        mTanD = tand;

        mWidth_um = width;
        mHeight_um = height;
        mX_um = x;
        mY_um = y;

        mMinX = x;
        mMinY = y;
        mMaxX = x + width;
        mMaxY = y + height;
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

    public float getWidth()
    {
        return mWidth_um;
    }

    public float getOffsetX()
    {
        return mX_um;
    }

    public float getOffsetY()
    {
        return mY_um;
    }

    @Override
    public float getHeight()
    {
        return mHeight_um;
    }

    @Override
    public float getMaxX()
    {
        return mX_um + mWidth_um;
    }

    @Override
    public void extendCoveringBound(Bound b)
    {
        b.extend(mMinX, mDrawOffsetY + mMinY, mMaxX, mDrawOffsetY + mMaxY);
    }

    @Override
    public DielectricBlock contains(float x, float y)
    {
        // Edges count as inside; the draw offset shifts the block vertically for hit-testing just
        // as it does for drawing.
        if (x >= mMinX && y >= mDrawOffsetY + mMinY && x <= mMaxX && y <= mDrawOffsetY + mMaxY)
        {
            return this;
        }

        return null;
    }

    @Override
    public float getSquareDistance(float x, float y)
    {
        // Squared distance from the point to the block's center, in model units with the draw
        // offset applied.
        float dx = x - 0.5f * (mMinX + mMaxX);
        float dy = y - (mDrawOffsetY + 0.5f * (mMinY + mMaxY));
        return dx * dx + dy * dy;
    }

    @Override
    public void draw(Graphics2D g, float sx, float sy, float scale)
    {
        g.setColor(mIsSelected ? SELECTED_FILL_COLOR : mColor);

        int minx = Math.round(sx + mMinX * scale);
        // Because screen y grows downward, the top screen edge comes from mMaxY and the bottom
        // from mMinY, which keeps the drawn height positive.
        int miny = Math.round(sy - (mDrawOffsetY + mMaxY) * scale);

        int maxx = Math.round(sx + mMaxX * scale);
        int maxy = Math.round(sy - (mDrawOffsetY + mMinY) * scale);

        // A rounded block is filled only; a square-cornered one also gets a border drawn over the
        // fill in the border colour.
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
        // Format arguments are referenced by index, so their output order differs from the
        // argument order; number and pitch are fixed at 1 and 1.0, lengths are converted from
        // micrometres, and the material values are written as stored.
        return String.format(Locale.US,
                "RectangleDielectric %1$s \\\n" +
                "\t-number 1 \\\n" +
                "\t-pitch 1.0 \\\n" +
                "\t-lossTangent %7$g \\\n" +
                "\t-permittivity %2$.3f \\\n" +
                "\t-permeability %8$.3f \\\n" +
                "\t-width %3$.3f \\\n" +
                "\t-height %4$.3f \\\n" +
                "\t-xOffset %5$.3f \\\n" +
                "\t-yOffset %6$.3f\n",
                mName, mEr,
                unit.convertFrom(mWidth_um, LengthEnum.um),
                unit.convertFrom(mHeight_um, LengthEnum.um),
                unit.convertFrom(mX_um, LengthEnum.um), 
                unit.convertFrom(mY_um, LengthEnum.um), mTanD, mMur);
    }
}
