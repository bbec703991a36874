/*
 * Holds a text label anchored at a point, with alignment bit flags that can be combined. setText
 * measures the string with a fixed-size font and stores a bounding box in geometry units. That box
 * serves the hit test, the distance and the bounds. draw sets the font size to the base size times
 * the scale. It then recomputes the alignment shifts from the live font metrics and maps y upward
 * to screen y downward.
 */
package geometry;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Geometry text element
 */
public final class Text extends GeometryElement {

	static final int TEXT_SIZE = 20;
	
	/**
	 * The box is measured at this unscaled size, so one font point counts as one geometry unit.
	 */
	private static final Font TEXT_FONT = new Font("Dialog", Font.PLAIN, TEXT_SIZE);

	/** left bottom alignment = 0 (text left bound is equal to mX, baseline is at mY) */
	public static final int	LEFT_BOTTOM_ALIGNMENT = 0;
	/** right alignment (text right bound is equal to mX) */
	public static final int	RIGHT_ALIGNMENT_MASK = 0x01;
	/** center alignment (text center is equal to mX) */
	public static final int	HOR_CENTER_ALIGNMENT_MASK = 0x02;
	/** top alignment (text top bound is equal to mY) */
	public static final int	TOP_ALIGNMENT_MASK = 0x04;
	/** vertical center alignment (text vertical center is equal to mY) */
	public static final int	VER_CENTER_ALIGNMENT_MASK = 0x08;
	/** vertical text (text is rotated by 90 degrees around (mX, mY)) */
	public static final int	VERTICAL_TEXT = 0x10;

	private static final String EMPTY = "";

	public final String mId;
	private String mText;

	private Color mColor;
	private float mX, mY; // anchor point of the text
	private float mMinX, mMinY, mMaxX, mMaxY;
	private final int mAlignment;
	

	public Text(String id, Color color, float x, float y, String text, int alignment) {
		super();
		mId = id;
		mX = x;
		mY = y;
		mColor = color; 
		mAlignment = alignment;
		// Clearing the text first makes the equality check in setText fail, so the box is computed
		// even for empty text.
		mText = null;
		setText(text); // updates mMinX, mMinY, mMaxX, mMaxY
	}

	public Text(String id, Color color, float x, float y, String text) {
		this(id, color, x, y, text, LEFT_BOTTOM_ALIGNMENT);
	}

	public Text(String id, float x, float y, String text, int alignment) {
		this(id, TEXT_COLOR, x, y, text, alignment);
	}

	public Text(String id, float x, float y, String text) {
		this(id, TEXT_COLOR, x, y, text, LEFT_BOTTOM_ALIGNMENT);
	}

	public Text(String id, float x, float y, int alignment) {
		this(id, TEXT_COLOR, x, y, EMPTY, alignment);
	}

	public Text(String id, Color color, float x, float y) {
		this(id, color, x, y, EMPTY, LEFT_BOTTOM_ALIGNMENT);
	}

	public Text(String id, float x, float y) {
		this(id, TEXT_COLOR, x, y, EMPTY, LEFT_BOTTOM_ALIGNMENT);
	}

	public Text(float x, float y, String text, int alignment) {
		this(EMPTY, TEXT_COLOR, x, y, text, alignment);
	}

	public Text(Color color, float x, float y, String text, int alignment) {
		this(EMPTY, color, x, y, text, alignment);
	}

	public Text(float x, float y, String text) {
		this(EMPTY, TEXT_COLOR, x, y, text, LEFT_BOTTOM_ALIGNMENT);
	}

	public Text(Color color, float x, float y, String text) {
		this(EMPTY, color, x, y, text, LEFT_BOTTOM_ALIGNMENT);
	}

	@Override
	public String toString() { return "Text, text = " + mText; }

	public void setColor(Color color) { mColor = color; }
	public String getText() { return mText; }

	public void setText(String text) {
		if (text == null) {
			text = EMPTY;
		}
		// The box is recomputed only when the text changes. Repeating the same string keeps the
		// current bounds.
		if (!text.equals(mText)) {
			mText = text;

			float min_x, min_y, max_x, max_y;

			min_x = mX;
			FontMetrics fm = new Canvas().getFontMetrics(TEXT_FONT);

			max_x = min_x + fm.stringWidth(text);
			min_y = mY - fm.getDescent();
			max_y = mY + fm.getAscent();

			// The width is kept and the box moves left. With mX=100 and a 40-wide string, x
			// becomes 60..100.
			if (0 != (mAlignment & RIGHT_ALIGNMENT_MASK)) {
				min_x = mX - (max_x - min_x);
				max_x = mX;
			}
			// This step uses the width already found, so with mX=100 and width 40, x becomes
			// 80..120.
			if (0 != (mAlignment & HOR_CENTER_ALIGNMENT_MASK)) {
				float hw = 0.5f * (max_x - min_x);
				min_x = mX - hw;
				max_x = mX + hw;
			}
			// Top alignment puts the box a fixed TEXT_SIZE below the anchor rather than the font's
			// ascent plus descent.
			if (0 != (mAlignment & TOP_ALIGNMENT_MASK)) {
				max_y = mY;
				min_y = mY - TEXT_SIZE;
			}
			if (0 != (mAlignment & VER_CENTER_ALIGNMENT_MASK)) {
				float hh = 0.5f * (max_y - min_y);
				min_y = mY - hh;
				max_y = mY + hh;
			}
			// Rotates the box 90° counter-clockwise about the anchor. With the anchor at (0,0), x
			// 0..40 and y -5..15, the result is x -15..5 and y 0..40.
			if (0 != (mAlignment & VERTICAL_TEXT)) {
				float x = mX, y = mY;
				float px = min_x;
				min_x = x - (max_y - y);
				max_y = y + (max_x - x);
				max_x = x - (min_y - y);
				min_y = y + (px - x);
			}
			mMinX = min_x;
			mMinY = min_y;
			mMaxX = max_x;
			mMaxY = max_y;
		}
	}

	/**
	 * Stores the text and bounds as given, with no measuring and no alignment.
	 */
	public void setText(String text, float minX, float minY, float maxX, float maxY) {
		mText = text;
		mMinX = minX;
		mMinY = minY;
		mMaxX = maxX;
		mMaxY = maxY;
	}

	/**
	 * Changes only the string, so the bounds keep the old size.
	 */
	public void replaceText(String text) { mText = text; }
	float getTextWidth() { return mMaxX - mMinX; }
	int getAlignment() { return mAlignment; }

	@Override
	public void extendCoveringBound(Bound b) {
		b.extend(mMinX, mMinY, mMaxX, mMaxY);
	}

	@Override
	public Text contains(float x, float y) {
		return (x >= mMinX) && (x <= mMaxX) && (y >= mMinY) && (y <= mMaxY) ? this : null; 
	}
	
	@Override
	public float getSquareDistance(float x, float y) {
		x -= 0.5f * (mMinX + mMaxX);
		y -= 0.5f * (mMinY + mMaxY);		
		return x * x + y * y;
	}

	@Override
	public void draw(Graphics2D g, float sx, float sy, float scale) {
		g.setColor(mColor);
		// Scaling the font keeps the drawn text the same size relative to the geometry as the
		// measured box.
		g.setFont(TEXT_FONT.deriveFont(TEXT_FONT.getSize() * scale));  
		float x = mX * scale;
		float y = mY * scale;
		// text layout
		if (mAlignment != 0) {
			if (0 != (mAlignment & VERTICAL_TEXT)) {
				// The rotation pivots on the anchor's screen position. The shifts below then apply
				// along the rotated axes.
				g.rotate(Math.toRadians(-90.0), sx + x, sy - y);
			}

			if (0 != (mAlignment & RIGHT_ALIGNMENT_MASK)) {
				x -= g.getFontMetrics().stringWidth(mText);
			}
			if (0 != (mAlignment & HOR_CENTER_ALIGNMENT_MASK)) {
				x -= 0.5f * g.getFontMetrics().stringWidth(mText);
			}
			// y is in upward units here, so subtracting the ascent lowers the baseline and puts
			// the text's top at the anchor.
			if (0 != (mAlignment & TOP_ALIGNMENT_MASK)) {
				FontMetrics fm = g.getFontMetrics();
				y -= fm.getAscent();
			}
			if (0 != (mAlignment & VER_CENTER_ALIGNMENT_MASK)) {
				FontMetrics fm = g.getFontMetrics();
				y += 0.5f * (fm.getDescent() - fm.getAscent());
			}
		}
		// The baseline is converted to screen y by subtracting from sy, the same flip used by the
		// rectangle elements.
		g.drawString(mText, sx + x, sy - y);
	}
}
