package geometry;

/**
 * Axis-aligned rectangle with public mutable corners. After invalidate() min exceeds max, so
 * callers must extend it before reading sizes or centres.
 */
public final class Bound
{
    public float mMinX;
    public float mMinY;
    public float mMaxX;
    public float mMaxY;

    /***************************************************************************
     * Constructor with explicit bounds
     **************************************************************************/

    public Bound(float min_x, float min_y, float max_x, float max_y)
    {
        mMinX = min_x;
        mMinY = min_y;
        mMaxX = max_x;
        mMaxY = max_y;
    }

    public Bound()
    {
        // Starts invalid so that the first extend() takes the given values exactly.
        invalidate();
    }

    /***************************************************************************
     * String representation for debugging
     **************************************************************************/

    @Override
    public String toString()
    {
        return "Bound: minX = " + mMinX + ", minY = " + mMinY + ", maxX = " + mMaxX + ", maxY = " + mMaxY;
    }

    /***************************************************************************
     * Invalidate the bounding rectangle
     **************************************************************************/

    public void invalidate()
    {
        // Infinite start values lose every Math.min/Math.max against a finite value, so the first
        // extend replaces all four corners.
        mMinX = Float.POSITIVE_INFINITY;
        mMinY = Float.POSITIVE_INFINITY;
        mMaxX = Float.NEGATIVE_INFINITY;
        mMaxY = Float.NEGATIVE_INFINITY;
    }

    /***************************************************************************
     * Set the bounding rectangle to the given parameters
     **************************************************************************/

    public void set(float min_x, float min_y, float max_x, float max_y)
    {
        mMinX = min_x;
        mMinY = min_y;
        mMaxX = max_x;
        mMaxY = max_y;
    }

    /***************************************************************************
     * Return the width of the rectangle
     **************************************************************************/

    public float getWidth()
    {
        // Not checked against an invalid bound: for one it returns -infinity, i.e. -inf minus
        // +inf.
        return mMaxX - mMinX;
    }

    /***************************************************************************
     * Return the height of the rectangle
     **************************************************************************/

    public float getHeight()
    {
        return mMaxY - mMinY;
    }

    /***************************************************************************
     * Get the center x position of the bound
     **************************************************************************/

    public float getCenterX()
    {
        // For an invalid bound this is NaN, because +inf plus -inf is NaN.
        return 0.5f * (mMinX + mMaxX);
    }

    /***************************************************************************
     * Get the center y position of the bound
     **************************************************************************/

    public float getCenterY()
    {
        return 0.5f * (mMinY + mMaxY);
    }

    /***************************************************************************
     * Extend this bounding rectangle to cover that of b too
     **************************************************************************/

    public void extend(Bound b)
    {
        mMinX = Math.min(b.mMinX, mMinX);
        mMaxX = Math.max(b.mMaxX, mMaxX);
        mMinY = Math.min(b.mMinY, mMinY);
        mMaxY = Math.max(b.mMaxY, mMaxY);
    }

    /***************************************************************************
     * Extend the bounding rectangle to cover the given parameters
     **************************************************************************/

    void extend(float min_x, float min_y, float max_x, float max_y)
    {
        // The arguments are not checked for min <= max. Swapped values widen the bound only on the
        // side they exceed.
        mMinX = Math.min(min_x, mMinX);
        mMaxX = Math.max(max_x, mMaxX);
        mMinY = Math.min(min_y, mMinY);
        mMaxY = Math.max(max_y, mMaxY);
    }

    /***************************************************************************
     * Extend the bounding rectangle in horizontal direction to one x value
     **************************************************************************/

    void extendX(float x)
    {
        // One value updates both sides, so a single point can be added to the bound.
        mMinX = Math.min(x, mMinX);
        mMaxX = Math.max(x, mMaxX);
    }
    /***************************************************************************
     * Extend the bounding rectangle in vertical direction to one y value
     **************************************************************************/

    void extendY(float y)
    {
        mMinY = Math.min(y, mMinY);
        mMaxY = Math.max(y, mMaxY);
    }
}
