/*
 * Draws the GeometryElement objects held in column 0 of a JTable in a pannable, zoomable view and
 * reports which one a left click hits. The view is defined by mScale (pixels per world unit) and
 * the world rectangle mMinScreenX..mMaxScreenX by mMinScreenY..mMaxScreenY, with world y growing
 * upward. fit sizes that rectangle around every element, zoom rescales it about the component
 * centre, and dragging shifts it. Painting walks the rows four times so that layers, then
 * dielectric blocks, then conductors, then selected conductors are drawn over one another in that
 * order.
 */
package gui;

import geometry.Bound;
import geometry.CircularConductors;
import geometry.DielectricBlock;
import geometry.DielectricLayer;
import geometry.GeometryElement;
import geometry.GroundPlane;
import geometry.RectangleConductors;
import geometry.TrapezoidConductors;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

final class GeometryView
	extends
		JComponent
	implements
		ComponentListener, MouseListener, MouseMotionListener
{
	private static final long serialVersionUID = 1L;

	private final int MINIMUM_WIDTH = 200;
	private final int MINIMUM_HEIGHT = 100;
	private final float MARGIN = 25f;

	private static final float MARGIN_MOVE = 150f;

	private final JTable mSchematics;

	private final Bound mStageBound = new Bound();
	/**
	 * Pixels per world unit; zoom keeps it within 0.12 to 5, while fitScale sets it from the
	 * component size alone.
	 */
	private float mScale = 1;

	private float mMinMoveX = 0;
	private float mMaxMoveX = 0;
	private float mMinScreenX = 0;
	private float mMaxScreenX = 0;

	private float mMinMoveY = 0;
	private float mMaxMoveY = 0;
	private float mMinScreenY = 0;
	private float mMaxScreenY = 0;

	private final IOnGeometrySelect mSelector;

	GeometryView(final JTable pSchematics, final IOnGeometrySelect pSelector,
				 final boolean pIgnorePickadbleDisable)
	{
		mSchematics = pSchematics;
		mSelector = pSelector;

		mStageBound.set(0, 0, 0, 0);

		final Dimension d = new Dimension(MINIMUM_WIDTH, MINIMUM_HEIGHT);
		setPreferredSize(d);

		addComponentListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Maps a pixel x to world x; e.g. scale 2 and mMinScreenX 10 turn pixel 40 into 40/2 + 10 =
	 * 30.
	 */
	private float convertX(final float x) {
		return x/mScale + mMinScreenX;
	}

	/**
	 * Flips the axis because pixel y grows downward; e.g. height 100, scale 2, mMinScreenY 5 turn
	 * pixel 20 into (100 - 20)/2 + 5 = 45.
	 */
	private float convertY(final float y) {
		return (getHeight() - y)/mScale + mMinScreenY;
	}

	/**
	 * The factor is relative to the current scale and the result is clamped, so at scale 1 a
	 * factor of 10 yields 5 and a factor of 0.1 yields 0.12.
	 */
	public void zoom(float pZoomFactor) {
		pZoomFactor *= mScale;
		pZoomFactor = Math.min(Math.max(pZoomFactor, 0.12f), 5);

		final float w = getWidth();
		final float h = getHeight();
		final float x = w*0.5f;
		final float y = h*0.5f;

		// The world point under the component centre is taken with the old scale, and the new
		// rectangle is rebuilt around it so that point stays under the centre.
		final float sx = convertX(x);
		final float sy = convertY(y);

		mMinScreenX = sx - x/pZoomFactor;
		mMaxScreenX = sx + (w - x)/pZoomFactor;

		mMinScreenY = sy - (h - y)/pZoomFactor;
		mMaxScreenY = sy + y/pZoomFactor;

		mScale = pZoomFactor;

		repaint();
	}

	/**
	 * A null bound falls back to the stage bound.
	 */
	private void fitScale(Bound pBound) {
		if (pBound == null) {
			pBound = mStageBound;
		}

		// The inset is capped at half the span, so for narrow bounds the two move limits meet at
		// the centre instead of crossing.
		float v = Math.min(MARGIN_MOVE, 0.5f*pBound.getWidth());
		mMinMoveX = pBound.mMinX + v;
		mMaxMoveX = pBound.mMaxX - v;

		v = Math.min(MARGIN_MOVE, 0.5f*pBound.getHeight());
		mMinMoveY = pBound.mMinY + v;
		mMaxMoveY = pBound.mMaxY - v;

		final float w = getWidth();
		final float h = getHeight();

		// Picks the largest scale at which the bound plus MARGIN on each side fits both ways; e.g.
		// width 400 and bound width 150 give 400/200 = 2.
		mScale = Math.min(w/(pBound.getWidth() + 2*MARGIN), h/(pBound.getHeight() + 2*MARGIN));

		float dc = 0.5f*(pBound.mMaxX + pBound.mMinX);
		v = 0.5f*w/mScale;
		mMinScreenX = dc - v;
		mMaxScreenX = dc + v;

		dc = 0.5f*(pBound.mMaxY + pBound.mMinY);
		v = 0.5f*h/mScale;
		mMinScreenY = dc - v;
		mMaxScreenY = dc + v;

		repaint();
	}

	/**
	 * The bound must be invalidated first, otherwise extents of removed or moved elements would
	 * stay in it.
	 */
	public final void fit() {
		mStageBound.invalidate();
		final int rows = mSchematics.getRowCount();
		for (int i = 0; i < rows; ++i) {
			final GeometryElement elm = (GeometryElement)mSchematics.getValueAt(i, 0);
			elm.extendCoveringBound(mStageBound);
		}
		fitScale(mStageBound);
	}

	/**
	 * Only empties the table and the bound; no refit or repaint happens here.
	 */
	public final void clear() {
		((DefaultTableModel)mSchematics.getModel()).setRowCount(0);
		mStageBound.invalidate();
	}

	@Override
	protected final void paintComponent(final Graphics pGraphics) {
		final int w = getWidth(), h = getHeight();
		pGraphics.setColor(GeometryElement.BACKGROUND_COLOR);
		pGraphics.fillRect(0, 0, w, h);

		// Pixel y of world y = 0, chosen so the centre of the visible world range lands at the
		// vertical centre of the component.
		final float y = 0.5f*(h + mScale*(mMaxScreenY + mMinScreenY));

		final float x = -(mMinScreenX*mScale);

		// Rows are walked from last to first, and ground planes and dielectric layers stack
		// upward: each gets the running offset, then adds its height, or 1 if its height is not
		// positive. E.g. a plane of height 0 then a layer of height 10 get offsets 0 and 1,
		// leaving 11.
		float drawOffset = 0;
		int row = mSchematics.getRowCount();
		while (--row >= 0) {
			final GeometryElement element = (GeometryElement)mSchematics.getValueAt(row, 0);
			element.setDrawOffset(drawOffset);

			if (element instanceof GroundPlane
				|| element instanceof DielectricLayer)
			{
				if (element.getHeight() > 0) {
					drawOffset += element.getHeight();
				} else {
					drawOffset += 1;
				}

				element.draw((Graphics2D)pGraphics, x, y, mScale);
			}
		}

		// The offset is rebuilt from zero in every pass so each element receives the same offset
		// as in the first pass before it is drawn.
		drawOffset = 0;
		row = mSchematics.getRowCount();
		while (--row >= 0) {
			final GeometryElement element = (GeometryElement)mSchematics.getValueAt(row, 0);
			element.setDrawOffset(drawOffset);

			if (element instanceof GroundPlane
				|| element instanceof DielectricLayer)
			{
				if (element.getHeight() > 0) {
					drawOffset += element.getHeight();
				} else {
					drawOffset += 1;
				}
			}

			if (element instanceof DielectricBlock) {
				element.draw((Graphics2D)pGraphics, x, y, mScale);
			}
		}

		drawOffset = 0;
		row = mSchematics.getRowCount();
		while (--row >= 0) {
			final GeometryElement element = (GeometryElement)mSchematics.getValueAt(row, 0);
			element.setDrawOffset(drawOffset);

			if (element instanceof GroundPlane
				|| element instanceof DielectricLayer)
			{
				if (element.getHeight() > 0) {
					drawOffset += element.getHeight();
				} else {
					drawOffset += 1;
				}
			}

			if (element instanceof RectangleConductors
				|| element instanceof TrapezoidConductors
				|| element instanceof CircularConductors)
			{
				element.draw((Graphics2D)pGraphics, x, y, mScale);
			}
		}

		drawOffset = 0;
		row = mSchematics.getRowCount();
		while (--row >= 0) {
			final GeometryElement element = (GeometryElement)mSchematics.getValueAt(row, 0);
			element.setDrawOffset(drawOffset);

			if (element instanceof GroundPlane
				|| element instanceof DielectricLayer)
			{
				if (element.getHeight() > 0) {
					drawOffset += element.getHeight();
				} else {
					drawOffset += 1;
				}
			}

			// Selected conductors are drawn once more last so they end up above unselected ones.
			if ((element instanceof RectangleConductors
					|| element instanceof TrapezoidConductors
					|| element instanceof CircularConductors)
				&& element.isSelected())
			{
				element.draw((Graphics2D)pGraphics, x, y, mScale);
			}
		}
	}

	@Override
	public final void componentResized(final ComponentEvent e) {
		// Refits to the new size, so any zoom or pan is discarded on resize.
		fit();
		repaint();
	}

	@Override
	public final void componentMoved(final ComponentEvent e) {
	}

	@Override
	public final void componentShown(final ComponentEvent e) {
		fit();
	}

	@Override
	public final void componentHidden(final ComponentEvent e) {
	}

	@Override
	public final void mouseClicked(final MouseEvent e) {
		// Clicks are ignored when there is no selector or the button is not the left one.
		if (mSelector != null && SwingUtilities.isLeftMouseButton(e)) {
			final float x = convertX(e.getX());
			final float y = convertY(e.getY());

			GeometryElement selected = null;
			int selectedRow = 0;
			float selectedDistance = Integer.MAX_VALUE;

			int row = 0, rows = mSchematics.getRowCount();
			for (; row < rows; ++row) {
				final GeometryElement elm = (GeometryElement)mSchematics.getValueAt(row, 0);
				if (elm instanceof GroundPlane || elm instanceof DielectricLayer) {
					// The element returned by contains, not the row element, is what gets compared
					// and reported.
					final GeometryElement c = elm.contains(x, y);
					if (c != null) {
						final float d = c.getSquareDistance(x, y);
						if (d < selectedDistance) {
							selectedDistance = d;
							selected = c;
							selectedRow = row;
						}
					}
				}
			}

			// Resetting the distance lets any hit among the other elements replace a layer hit, so
			// layers win only when nothing else is under the pointer; within a pass the smallest
			// squared distance wins and ties keep the earlier row.
			selectedDistance = Integer.MAX_VALUE;

			row = 0;
			rows = mSchematics.getRowCount();
			for (; row < rows; ++row) {
				final GeometryElement elm = (GeometryElement)mSchematics.getValueAt(row, 0);
				if (!(elm instanceof GroundPlane || elm instanceof DielectricLayer)) {
					final GeometryElement c = elm.contains(x, y);
					if (c != null) {
						final float d = c.getSquareDistance(x, y);
						if (d < selectedDistance) {
							selectedDistance = d;
							selected = c;
							selectedRow = row;
						}
					}
				}
			}

			if (selected != null) {
				mSelector.select(selectedRow, selected, e.getClickCount());
			}
		}
	}

	/**
	 * Last pointer position in pixels, set on press and on each drag step.
	 */
	private Point mMousePoint = new Point();

	@Override
	public final void mousePressed(final MouseEvent e) {
		mMousePoint = e.getPoint();
	}

	@Override
	public final void mouseReleased(final MouseEvent e) {
	}

	@Override
	public final void mouseEntered(final MouseEvent e) {
	}

	@Override
	public final void mouseExited(final MouseEvent e) {
	}

	//MouseMotionListener
	@Override
	public void mouseDragged(MouseEvent pMouse) {
		// Both points go through the current view, so the offsets cancel: dx is the pixel change
		// divided by mScale, and dy has its sign flipped.
		final float dx = convertX(pMouse.getX()) - convertX(mMousePoint.x);
		final float dy = convertY(pMouse.getY()) - convertY(mMousePoint.y);

		// Moving the world rectangle against the pointer motion makes the content follow the
		// pointer.
		mMinScreenX -= dx;
		mMinScreenY -= dy;

		mMaxScreenX -= dx;
		mMaxScreenY -= dy;

		mMousePoint = pMouse.getPoint();

		repaint();
	}

	@Override
	public void mouseMoved(MouseEvent pMouse) {
	}
}
