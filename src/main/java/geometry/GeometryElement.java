package geometry;

import common.LengthEnum;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Geometry elements (parent class)
 */
public abstract class GeometryElement {
	/**
	 * Ground planes and rectangle conductors add this to their y in bounds, hit tests, distances
	 * and drawing. Text ignores it.
	 */
	float mDrawOffsetY = 0;
	boolean mIsSelected = false;
	
	/** set draw offset in y direction */
	public void setDrawOffset(float yOffset) { mDrawOffsetY = yOffset; }
	
	/** horizontal size (zero by default) */
	public float getMaxX() { return 0; }

	/** vertical size (zero by default) */
	public float getHeight() { return 0; }
	
	/** Extend bound b so that it covers this element */
	public abstract void extendCoveringBound(Bound b);
	
	/** Return an object if point (x, y) is inside it, null if outside */
	public abstract GeometryElement contains(float x, float y);
	
	/** Squared distance from point (x, y) to the element */
	public abstract float getSquareDistance(float x, float y);

	public void setSelected(boolean isSelected) { mIsSelected = isSelected; }
	public boolean isSelected() { return mIsSelected; }

	/** draw this element
	 * 
	 * @param g
	 * @param offsetX - image offset of x = 0 coordinate
	 * @param offsetY - image offset of y = 0 coordinate
	 * @param scale - scaling coefficient from geometry coordinates to image
	 */
	public abstract void draw(Graphics2D g, float offsetX, float offsetY, float scale);
	
	/**
	 * Empty by default. Subclasses override it to emit their own command text, with lengths in
	 * outUnit.
	 */
	public String toXsctn(LengthEnum outUnit) { return ""; }
	
	public static final float
		WIDTH_SMALLEST = 0.1f,
		WIDTH_SMALL = 3,
		WIDTH_MEDIUM = 7,
		WIDTH_LARGE = 15;
	
	public static void setTheme(String strTheme) {}
	
	/**
	 * Alpha is 0, so anything painted with this color leaves the image unchanged.
	 */
	public static Color TRANSPARENT = new Color(0,0,0,0);
	
	public static Color BACKGROUND_COLOR = new Color(0xfffaf8);
	
	public static Color TEXT_COLOR = Color.BLACK;

	public static Color GND_BORDER_COLOR = new Color(0xa04020);
	public static Color GND_FILL_COLOR = new Color(0xe08c40);

	public static Color DIELECTRIC_BORDER_COLOR = new Color(0x208020);
	public static Color DIELECTRIC_FILL_COLOR = new Color(0x60c460);

	public static Color DIELECTRIC_BLOCK_BORDER_COLOR = new Color(0x208020);
	public static Color DIELECTRIC_BLOCK_FILL_COLOR = new Color(0xb0d4b0);

	/**
	 * These copy the ground colors once, at class initialization. Reassigning the GND_* fields
	 * later does not change the conductor colors.
	 */
	public static Color CONDUCTOR_BORDER_COLOR = GND_BORDER_COLOR;
	public static Color CONDUCTOR_FILL_COLOR = GND_FILL_COLOR;
	
	public static Color SELECTED_FILL_COLOR = new Color(0xf51b07);

}
