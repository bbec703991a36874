/*
 * Models a row of identical rectangular conductors repeated along x at a fixed pitch. The stored
 * min/max bounds describe only the first copy, and every copy is reached by shifting x by i·pitch.
 * contains and getSquareDistance shift the query point left one pitch at a time instead of moving
 * the rectangle. draw shifts each copy right. getMaxX gives the right edge of the last copy, and
 * extendCoveringBound uses it. toXsctn writes the parameters in the chosen length unit, with a
 * name prefix tied to the ground flag.
 */
package geometry;

import common.LengthEnum;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Locale;

/**
 * Geometry rectangles element
 */
public final class RectangleConductors extends GeometryElement {
	private String mName;
	private boolean mIsGround;
	private float mConductivity;
	private float mWidth_um;
	private float mHeight_um;
	private int mNumber;
	private float mPitch_um;
	private float mX_um;
	private float mY_um;
	private float mMinX, mMinY, mMaxX, mMaxY;
	private final float mCornerRadius; // for draw
	private final float mBorderWidth; // for draw
	private final Color mColor;
	private final Color mBorderColor;

	/** constructor with explicit bounds and draw attributes */
	public RectangleConductors(Color fillColor, Color borderColor, float borderWidth, float minX, float minY, float maxX, float maxY, float cornerRadius) {
		mColor = fillColor;
		mBorderColor = borderColor;
		mBorderWidth = borderWidth;
		mMinX = minX;
		mMinY = minY;
		mMaxX = maxX;
		mMaxY = maxY;
		mCornerRadius = cornerRadius;
		// This path leaves the pitch, width, x offset and name at defaults, so the row is a single
		// rectangle. getMaxX then returns 0.
		mNumber = 1;
	}

	public RectangleConductors(String name, boolean isGround, float conductivity, float width, float height, float x, float y,
			int number, float pitch) {
		super();
		mName = name;
		mIsGround = isGround;
		mConductivity = conductivity;
		mWidth_um = width;
		mHeight_um = height;
		mX_um = x;
		mY_um = y;
		// A count below 1 is clamped to 1, so the loops below always run at least once.
		mNumber = Math.max(number, 1);
		mPitch_um = pitch;
		mColor = CONDUCTOR_FILL_COLOR; 
		mBorderColor = CONDUCTOR_BORDER_COLOR;
		mBorderWidth = 1;
		mCornerRadius = 0;
		mMinX = x;
		mMinY = y;
		mMaxX = x + width;
		mMaxY = y + height;
	}
	
	@Override
	public String toString() { return mName; }
			
	public void set(String name, boolean isGround, float conductivity, float width, float height, float x, float y, int number, float pitch) {
		mIsGround = isGround;
		mName = name;
		mConductivity = conductivity;
		mWidth_um = width;
		mHeight_um = height;
		mX_um = x;
		mY_um = y;
		mNumber = Math.max(number, 1);
		mPitch_um = pitch;
		mMinX = x;
		mMinY = y;
		mMaxX = x + width;
		mMaxY = y + height;
	}
	
	public String getName() { return mName; }
	public float getConductivity() { return mConductivity; }
	public float getWidth() { return mWidth_um; }
	public float getOffsetX() { return mX_um; }
	public float getOffsetY() { return mY_um; }
	public float getPitch() { return mPitch_um; }
	public int getNumber() { return mNumber; }
	public boolean isGround() { return mIsGround; }
	@Override
	public float getHeight() { return mHeight_um; }
	@Override
	public float getMaxX() { return mX_um + mWidth_um + (mNumber - 1) * mPitch_um; }
	
	@Override
	public void extendCoveringBound(Bound b) {
		b.extend(mMinX, mDrawOffsetY + mMinY, mMaxX, mDrawOffsetY + mMaxY);
		// The first call covers only the first copy. This call stretches the x range out to the
		// last one.
		b.extendX(getMaxX()); // the last conductor
	}
	
	@Override
	public RectangleConductors contains(float x, float y) {
		float min_y = mDrawOffsetY + mMinY;
		float max_y = mDrawOffsetY + mMaxY;
		// Example with first copy x 0..10, pitch 20 and 3 copies: for x=45 the tested values are
		// 45, 25, then 5, which matches the third copy.
		for (int i = 0; i < mNumber; ++i, x -= mPitch_um) {
			if ((x >= mMinX) && (y >= min_y) && (x <= mMaxX) && (y <= max_y)) {
				return this;
			}
		}
		return null;
	}

	@Override
	public float getSquareDistance(float x, float y) {
		float cx = 0.5f * (mMinX + mMaxX);
		// The vertical part is the same for every copy, so it is squared once. Only dx changes per
		// copy, and the smallest centre distance wins.
		float dy = y - (mDrawOffsetY + 0.5f * (mMinY + mMaxY));		
		dy *= dy;
		float min = Float.MAX_VALUE;
		for (int i = 0; i < mNumber; ++i, x -= mPitch_um) {
			float dx = x - cx;
			min = Math.min(min, dx * dx + dy);
		}
		return min;
	}

	@Override
	public void draw(Graphics2D g, float sx, float sy, float scale) {
		int i = mNumber;
		// Copies are drawn from last to first. Copy i is offset by i·pitch, and y is flipped for
		// the screen as in the ground plane.
		while (--i >= 0) {
			g.setColor(mIsSelected ? SELECTED_FILL_COLOR : mColor);
			int minx = Math.round(sx + (i * mPitch_um + mMinX) * scale);
			int miny = Math.round(sy - (mDrawOffsetY + mMaxY) * scale);
			int maxx = Math.round(sx + (i * mPitch_um + mMaxX) * scale);
			int maxy = Math.round(sy - (mDrawOffsetY + mMinY) * scale);
			if (mCornerRadius > 0) {
				int radius = Math.round(mCornerRadius * scale);
				g.fillRoundRect(minx, miny, maxx - minx, maxy - miny, radius, radius);
			} else {
				g.fillRect(minx, miny, maxx - minx, maxy - miny);
				g.setColor(mBorderColor);
				g.drawRect(minx, miny, maxx - minx, maxy - miny);
			}
		}
	}
	
	@Override
	public String toXsctn(LengthEnum outUnit) {
		String name = mName;
		// Ground conductors get a "gr" prefix if it is missing, and other conductors lose a
		// leading "gr". For example "sig" becomes "grsig" when grounded, and "grsig" becomes "sig"
		// when not.
		if (mIsGround) {
			if (!name.startsWith("gr")) {
				name = "gr" + name;
			}
		} else {
			if (name.startsWith("gr")) {
				name = name.substring(2);
			}
		}
		// Lengths are converted from micrometres and printed with three decimals. Conductivity
		// uses %g, so large values appear in scientific form, e.g. 5.80000e+07.
		return String.format(Locale.US, "RectangleConductors %1$s \\\n\t-number %2$d \\\n\t-pitch %3$.3f \\\n\t-conductivity %4$g \\\n\t-width %5$.3f \\\n\t-height %6$.3f \\\n\t-xOffset %7$.3f \\\n\t-yOffset %8$.3f\n" //
				,name //
				,mNumber //
				,outUnit.convertFrom(mPitch_um, LengthEnum.um) //
				,mConductivity //
				,outUnit.convertFrom(mWidth_um, LengthEnum.um) //
				,outUnit.convertFrom(mHeight_um, LengthEnum.um) //
				,outUnit.convertFrom(mX_um, LengthEnum.um) //
				,outUnit.convertFrom(mY_um, LengthEnum.um) //
			);
	}
}
