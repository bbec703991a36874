package geometry;

import common.LengthEnum;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Locale;

/**
 * Trapezoid conductors
 */
public final class TrapezoidConductors extends GeometryElement {

	// conductor's name
	private String mName;
	// "is ground" flag
	private boolean mIsGround;
	// conductivity, S/m
	private float mConductivity;
	// conductor's top width, um
	private float mTopWidth_um;
	// conductor's base width, um
	private float mBottomWidth_um;

	// conductor's height, um
	private float mHeight_um;
	// number of conductors up to a pitch
	private int mNumber;
	// pitch, um
	private float mPitch_um;

	// conductor's offset X, um
	private float mX_um;
	// conductor's offset Y, um
	private float mY_um;

	// fill color
	private final Color mColor;
	// border color
	private final Color mBorderColor;
	// border width
	private final float mBorderWidth;

	// trapezoid coordinates X
	private final float[] mLineX;
	// trapezoid coordinates Y
	private final float[] mLineY;

	/**
	 * Constructor
	 *
	 * @param color fill color
	 * @param borderColor border color
	 * @param borderWidth border width
	 * @param x polygon X coordinates
	 * @param y polygon Y coordinates
	 */
	public TrapezoidConductors(Color color, Color borderColor, float borderWidth, float[] x, float[] y) {
		// Only one copy is drawn and hit-tested, because the count is fixed at 1 and no pitch is
		// set.
		mColor = color;
		mBorderColor = borderColor;
		mBorderWidth = borderWidth;
		mLineX = x;
		mLineY = y;
		mNumber = 1;
	}

	/**
	 * Constructor
	 *
	 * @param name conductor's name
	 * @param is_ground "is ground" flag
	 * @param conductivity conductive material conductivity, S/m
	 * @param topWidth conductor's top width, um
	 * @param bottomWidth conductor's base width, um
	 * @param height conductor's height, um
	 * @param x conductor's offset X, um
	 * @param y conductor's offset Y, um
	 * @param number number of conductors
	 * @param pitch pitch, um
	 */
	public TrapezoidConductors(String name, boolean is_ground, float conductivity, float topWidth,
	                           float bottomWidth, float height, float x, float y, int number, float pitch) {
		mName = name;
		mIsGround = is_ground;
		mConductivity = conductivity;
		mTopWidth_um = topWidth;
		mBottomWidth_um = bottomWidth;
		mHeight_um = height;
		mX_um = x;
		mY_um = y;
		// A count below 1 becomes 1. The loops in draw, contains and getSquareDistance then run at
		// least once, and getMaxX never subtracts a pitch.
		mNumber = Math.max(number, 1);
		mPitch_um = pitch;

		mColor = CONDUCTOR_FILL_COLOR;
		mBorderColor = CONDUCTOR_BORDER_COLOR;
		mBorderWidth = 1.0f;

		// The left edge of the wider side is always at x, and the narrower side is centred over
		// it. Example: bottom 10, top 6 gives shift 2 and X = {x, x+2, x+8, x+10}.
		if (topWidth < bottomWidth) {
			final float shift = 0.5f * (bottomWidth - topWidth);
			mLineX = new float[] {x, x + shift, x + shift + topWidth, x + bottomWidth};
		} else {
			// Here the top is the wider side. Example: top 10, bottom 6 gives shift 2 and X =
			// {x+2, x, x+10, x+8}.
			final float shift = 0.5f * (topWidth - bottomWidth);
			mLineX = new float[] {x + shift, x, x + topWidth, x + bottomWidth + shift};
		}

		// Points 0 and 3 lie on the base at y, and points 1 and 2 lie on the top at y + height,
		// matching the order of mLineX.
		mLineY = new float[] {y, y + height, y + height, y};
	}

	@Override
	public String toString() {
		return mName;
	}

	/**
	 * Sets conductor's parameters
	 *
	 * @param name conductor's name
	 * @param is_ground "is ground" flag
	 * @param conductivity material conductivity
	 * @param topWidth conductor's top width
	 * @param bottomWidth conductor's bottom width
	 * @param height conductor's height
	 * @param x conductor's offset X
	 * @param y conductor's offset Y
	 * @param number number of conductors
	 * @param pitch pitch between conductors
	 */
	public void set(String name, boolean is_ground, float conductivity, float topWidth, float bottomWidth,
	                float height, float x, float y, int number, float pitch) {
		mIsGround = is_ground;
		mName = name;
		mConductivity = conductivity;
		mTopWidth_um = topWidth;
		mBottomWidth_um = bottomWidth;
		mHeight_um = height;
		mX_um = x;
		mY_um = y;
		mNumber = Math.max(number, 1);
		mPitch_um = pitch;

		// The existing arrays are overwritten in place, so both must hold at least four elements.
		if (topWidth < bottomWidth) {
			final float shift = 0.5f * (bottomWidth - topWidth);
			mLineX[0] = x;
			mLineX[1] = x + shift;
			mLineX[2] = x + shift + topWidth;
			mLineX[3] = x + bottomWidth;
		} else {
			final float shift = 0.5f * (topWidth - bottomWidth);
			mLineX[0] = x + shift;
			mLineX[1] = x;
			mLineX[2] = x + topWidth;
			mLineX[3] = x + bottomWidth + shift;
		}

		mLineY[0] = y;
		mLineY[1] = y + height;
		mLineY[2] = y + height;
		mLineY[3] = y;
	}

	public String getName() {
		return mName;
	}

	public double getConductivity() {
		return mConductivity;
	}

	/**
	 * Gets conductors' top width
	 *
	 * @return conductors' top width
	 */
	public float getTopWidth() {
		return mTopWidth_um;
	}

	/**
	 * Gets conductors' bottom width
	 *
	 * @return conductors' bottom width
	 */
	public float getBottomWidth() {
		return mBottomWidth_um;
	}

	/**
	 * Gets conductors' offset X
	 *
	 * @return conductors' offset X
	 */
	public float getOffsetX() {
		return mX_um;
	}

	/**
	 * Gets conductors' offset Y
	 *
	 * @return conductors' offset Y
	 */
	public float getOffsetY() {
		return mY_um;
	}

	/**
	 * Gets conductors' pitch
	 *
	 * @return conductors' pitch
	 */
	public float getPitch() {
		return mPitch_um;
	}

	/**
	 * Gets number of element
	 *
	 * @return number of element
	 */
	public int getNumber() {
		return mNumber;
	}

	public boolean isGround() {
		return mIsGround;
	}

	@Override
	public float getHeight() {
		return mHeight_um;
	}

	@Override
	public float getMaxX() {
		// This is the right edge of the last copy. Example: x 0, widths 6 and 10, 3 copies, pitch
		// 20 gives 0 + 10 + 40 = 50.
		return mX_um + Math.max(mTopWidth_um, mBottomWidth_um) + (mNumber - 1) * mPitch_um;
	}

	@Override
	public void extendCoveringBound(Bound b) {
		// The stored points cover only the first copy. The draw offset applies to Y only, as in
		// draw.
		int i = 0, length = mLineX.length;
		while (i < length) {
			b.extendX(mLineX[i]);
			b.extendY(mDrawOffsetY + mLineY[i]);
			++i;
		}
		b.extendX(getMaxX()); // the last conductor
	}

	@Override
	public TrapezoidConductors contains(float x, float y) {
		// Hits are tested against the bounding rectangle of the trapezoid, so points just outside
		// a slanted edge still count.
		final float min_x = mX_um;
		final float max_x = min_x + Math.max(mTopWidth_um, mBottomWidth_um);
		final float min_y = mDrawOffsetY + mY_um;
		final float max_y = mDrawOffsetY + mY_um + mHeight_um;

		for (int i = 0; i < mNumber; ++i) {
			if (x >= min_x && y >= min_y && x <= max_x && y <= max_y) {
				return this;
			}
			// Moving the point left by one pitch tests copy i + 1 against the first copy's
			// rectangle. Example: pitch 20, x 25 misses copy 0 for widths up to 10, then tests as
			// 5 and hits copy 1.
			x -= mPitch_um;
		}

		return null;
	}

	@Override
	public float getSquareDistance(float x, float y) {
		// The target is the centre of the bounding rectangle. All copies share one row, so the Y
		// term is squared once and reused.
		final float cx = mX_um + 0.5f * Math.max(mTopWidth_um, mBottomWidth_um);
		y -= mDrawOffsetY + mY_um + 0.5f * mHeight_um;
		y *= y;

		float min = Float.MAX_VALUE;
		for (int i = 0; i < mNumber; ++i) {
			final float dx = x - cx;
			min = Math.min(min, (dx * dx + y));
			x -= mPitch_um;
		}
		return min;
	}

	@Override
	public void draw(Graphics2D g, float sx, float sy, float scale) {
		final float[] ox = mLineX;
		final float[] oy = mLineY;
		final int[] xp = new int[ox.length];
		final int[] yp = new int[oy.length];

		// Copy n sits n pitches to the right of the stored polygon. The same int arrays are
		// refilled for every copy.
		for (int n = mNumber - 1; n >= 0; --n) {
			// Coordinates conversion
			for (int i = 0, length = ox.length; i < length; ++i) {
				xp[i] = Math.round(sx + (n * mPitch_um + ox[i]) * scale);
				// Screen Y grows downward, so model Y is subtracted from sy.
				yp[i] = Math.round(sy - (mDrawOffsetY + oy[i]) * scale);
			}

			g.setColor(mIsSelected ? SELECTED_FILL_COLOR : mColor);
			g.fillPolygon(xp, yp, xp.length);
			g.setColor(mBorderColor);
			g.drawPolygon(xp, yp, xp.length);
		}
	}


	@Override
	public String toXsctn(LengthEnum unit) {
		String name = mName;
		// make the "gr" prefix match the "is ground" flag
		if (mIsGround) {
			if (!name.startsWith("gr")) {
				name = "gr" + name;
			}
		} else {
			if (name.startsWith("gr")) {
				name = name.substring(2);
			}
		}

		// Locale.US keeps '.' as the decimal mark. Lengths are converted from um to the requested
		// unit, while conductivity is written unconverted with %g. Each line but the last ends
		// with a backslash before the newline.
		return String.format(Locale.US, "TrapezoidConductors %1$s \\\n\t-number %2$d \\\n\t" +
										"-pitch %3$.3f \\\n\t" +
										"-conductivity %4$g \\\n\t" +
										"-bottomWidth %5$.3f \\\n\t" +
										"-topWidth %6$.3f \\\n\t" +
										"-height %7$.3f \\\n\t" +
										"-xOffset %8$.3f \\\n\t" +
										"-yOffset %9$.3f\n",
				name, mNumber,
				unit.convertFrom(mPitch_um, LengthEnum.um),
				mConductivity,
				unit.convertFrom(mBottomWidth_um, LengthEnum.um),
				unit.convertFrom(mTopWidth_um, LengthEnum.um),
				unit.convertFrom(mHeight_um, LengthEnum.um),
				unit.convertFrom(mX_um, LengthEnum.um),
				unit.convertFrom(mY_um, LengthEnum.um)
		);
	}
}
