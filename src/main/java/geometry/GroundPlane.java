/*
 * Models a ground plane as one axis-aligned rectangle in geometry coordinates, with y pointing up
 * and the whole rectangle shifted vertically by the inherited draw offset. The bounds, hit test,
 * distance and drawing methods all read the same shifted rectangle, so changing the extent or the
 * offset moves all of them together. One constructor takes explicit bounds and draw colours. The
 * other builds the rectangle from a name and a thickness. toXsctn writes the name and thickness as
 * a text record.
 */
package geometry;

import common.LengthEnum;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Locale;

/**
 * Geometry ground plane element
 */
public final class GroundPlane extends GeometryElement {
	private String mName;
	private float mThickness_um; // thickness, um
	private float mMinX, mMinY, mMaxX, mMaxY;
	private final float mCornerRadius; // for draw
	private final float mBorderWidth; // for draw
	private final Color mColor;
	private final Color mBorderColor;
	
	/** constructor with explicit bounds and draw attributes */
	public GroundPlane(Color fillColor, Color borderColor, float borderWidth, float minX, float minY, float maxX, float maxY, float cornerRadius) {
		// This path leaves the name null and the thickness zero, so toString returns null and
		// getHeight returns 0 whatever the bounds are.
		mColor = fillColor;
		mBorderColor = borderColor;
		mBorderWidth = borderWidth;
		mMinX = minX;
		mMinY = minY;
		mMaxX = maxX;
		mMaxY = maxY;
		mCornerRadius = cornerRadius;
	}
	
	/**
	 * The default extent is x 0..100 and y 0..thickness. setHorizontal can later replace the x
	 * range.
	 */
	public GroundPlane(String name, float thickness) {
		super();
		mName = name;
		mThickness_um = thickness;
		mColor = GND_FILL_COLOR; 
		mBorderColor = GND_BORDER_COLOR;
		mBorderWidth = 1;
		mCornerRadius = 0;
		mMinX = 0;
		mMinY = 0;
		mMaxX = 100;
		mMaxY = mThickness_um;
	}
	
	@Override
	public String toString() { return mName; }
	
	/**
	 * Resets x to 0..100 as well, so any range given earlier through setHorizontal is lost.
	 */
	public void set(String name, float thickness) {
		mName = name;
		mThickness_um = thickness;
		mMinX = 0;
		mMinY = 0;
		mMaxX = 100;
		mMaxY = mThickness_um;
	}
	
	public String getName() { return mName; }
	public float getThickness() { return mThickness_um; }
	@Override
	public float getHeight() { return mThickness_um; }
	public void setHorizontal(float minx, float maxx) {
		mMinX = minx;
		mMaxX = maxx;
	}
	
	@Override
	public void extendCoveringBound(Bound b) {
		b.extend(mMinX, mDrawOffsetY + mMinY, mMaxX, mDrawOffsetY + mMaxY);
	}
	
	@Override
	public GroundPlane contains(float x, float y) {
		return (x >= mMinX) && (y >= mDrawOffsetY + mMinY) && (x <= mMaxX) && (y <= mDrawOffsetY + mMaxY) ? this : null;
	}
	
	@Override
	public float getSquareDistance(float x, float y) {
		// Measures to the rectangle centre, not to its nearest edge, so a point inside still gets
		// a nonzero distance.
		float dx = x - 0.5f * (mMinX + mMaxX);
		float dy = y - (mDrawOffsetY + 0.5f * (mMinY + mMaxY));
		return dx * dx + dy * dy;
	}
	
	@Override
	public void draw(Graphics2D g, float sx, float sy, float scale) {
		g.setColor(mIsSelected ? SELECTED_FILL_COLOR : mColor);
		int minx = Math.round(sx + mMinX * scale);
		// Screen y grows downward, so the top edge comes from mMaxY. With sy=500, scale=2, offset
		// 0 and y 0..10, miny=480 and maxy=500.
		int miny = Math.round(sy - (mDrawOffsetY + mMaxY) * scale);
		int maxx = Math.round(sx + mMaxX * scale);
		int maxy = Math.round(sy - (mDrawOffsetY + mMinY) * scale);
		// draw body
		if (mCornerRadius > 0) {
			int radius = Math.round(mCornerRadius * scale);
			// Rounded rectangles are only filled; the border is drawn only in the square-corner
			// branch.
			g.fillRoundRect(minx, miny, maxx - minx, maxy - miny, radius, radius);
		} else {
			g.fillRect(minx, miny, maxx - minx, maxy - miny);
			g.setColor(mBorderColor);
			g.drawRect(minx, miny, maxx - minx, maxy - miny);
		}
	}
	
	@Override
	public String toXsctn(LengthEnum outUnit) {
		// The escaped backslash before the newline continues the record onto the indented option
		// line. The thickness is converted from micrometres and printed with three decimals, and
		// Locale.US keeps the decimal point a dot.
		return String.format(Locale.US, "GroundPlane %1$s \\\n\t-thickness %2$.3f\n" //
				,mName //
				,outUnit.convertFrom(mThickness_um, LengthEnum.um) //
			); 
	}
}
