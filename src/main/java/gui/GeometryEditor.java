/*
 * A Swing editor for a layered cross-section. A one-column table holds the stack of
 * GeometryElement objects, with row 0 on top, and a GeometryView draws them; the two stay in step
 * through selection flags set on the elements. Buttons add elements through property dialogs,
 * double-clicks in the table or view reopen those dialogs, and each change to the stack reruns
 * stackup() to recompute vertical draw offsets and layer widths. getXsctn() turns the table and
 * the simulation fields into script text, which save()/saveAs() write to a file or doExecute()
 * passes to Topologies.compute.
 */
package gui;

import common.LengthEnum;
import common.XsctnIO;

import geometry.CircularConductors;
import geometry.DielectricBlock;
import geometry.DielectricLayer;
import geometry.GeometryElement;
import geometry.GroundPlane;
import geometry.RectangleConductors;
import geometry.TrapezoidConductors;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import resources.Img;
import resources.L;

import topologies.Topologies;

/**
 * Serves as its own listener for buttons, radio buttons, the table model, table selection, table
 * clicks and text field focus, and as the IOnGeometrySelect callback of the view; each handler
 * dispatches on the event source.
 */
public final class GeometryEditor extends JComponent implements ActionListener, TableModelListener, MouseListener, ListSelectionListener, FocusListener, IOnGeometrySelect {
	
	/**
	 * Default coupling length in micrometres, 50000 um or 50 mm; also the starting value of
	 * mCouplingLength_um.
	 */
	private static final float COUPLING_LENGTH_UM = 50000f;	
	/**
	 * Default segment counts, shown in the fields at start and used by getXsctn when a field does
	 * not parse as an integer.
	 */
	private static final int CSEG = 50;
	private static final int DSEG = 50;
	/**
	 * Upper bound for both segment counts in getXsctn: a field value of 800 is written as 500.
	 */
	private static final int SEG_LIMITATION = 500;
	/**
	 * Declared before mTextCouplingLength, so that field's initializer converts with um and shows
	 * 50000.0.
	 */
	private LengthEnum mUnit = LengthEnum.um;
	
	private final JButton mBtnNewGroundPlane = new JButton(L.loadIcon(Img.NewGroundPlane_48));
	private final JButton mBtnNewDielectricLayer = new JButton(L.loadIcon(Img.NewDielectricLayer_48));
	private final JButton mBtnNewDielectricBlock = new JButton(L.loadIcon(Img.NewDielectricBlock_48));
	private final JButton mBtnNewRectangleConductors = new JButton(L.loadIcon(Img.NewRectangleConductors_48));
	private final JButton mBtnNewTrapezoidConductors = new JButton(L.loadIcon(Img.NewTrapezoidConductors_48));
	private final JButton mBtnNewCircularConductors = new JButton(L.loadIcon(Img.NewCircularConductors_48));
	
	private final JButton mBtnExecute = new JButton(L.loadIcon(Img.Execute_48));
	private final JButton mBtnStructures = new JButton(L.loadIcon(Img.Structures_48));
	private final JButton mBtnZoomIn = new JButton(L.loadIcon(Img.ZoomIn_32));
	private final JButton mBtnZoomOut = new JButton(L.loadIcon(Img.ZoomOut_32));
	private final JButton mBtnZoomAll = new JButton(L.loadIcon(Img.ZoomAll_32));
	private final JRadioButton mRbMicrons = new JRadioButton(L.get("microns"));
	private final JRadioButton mRbMillimeters = new JRadioButton(L.get("millimeters"));
	private final JRadioButton mRbMils = new JRadioButton(L.get("mils"));
	private final JRadioButton mRbInches = new JRadioButton(L.get("inches"));
	private final JTextField mTextConductorSegments = new JTextField(Integer.toString(CSEG), 4);
	private final JTextField mTextDielectricSegments = new JTextField(Integer.toString(DSEG), 4);
	private final JTextField mTextCouplingLength = new JTextField(Float.toString((float)mUnit.convertFrom(COUPLING_LENGTH_UM, LengthEnum.um)), 10);
	private final JTextField mTextRiseTime = new JTextField("25", 5);
	/**
	 * Cells are not editable, so a double-click reaches mouseClicked and opens a property dialog
	 * instead of a cell editor; each row's single cell holds the GeometryElement object itself.
	 */
	private final RXTable mTableGeometry = new RXTable(new ReordableModel(new String[] { L.get("Stackup") }, 0)) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	
	/**
	 * The view gets the table to draw from and this editor as its IOnGeometrySelect callback.
	 */
	private final GeometryView mGeometryView = new GeometryView(mTableGeometry, this, false);
	
	/**
	 * Refined in the constructor to US symbols and at most three fraction digits.
	 */
	private final DecimalFormat mFormatter = new DecimalFormat("0.#");
	/**
	 * Coupling length kept in micrometres whatever the display unit, so that switching units
	 * reformats it from this value instead of from the rounded text.
	 */
	private float mCouplingLength_um = COUPLING_LENGTH_UM;
	private final TheApp mTheApp;
	/**
	 * Target of save(); when null, save() asks for a file through saveAs() first.
	 */
	private File mFile;
	/**
	 * Header template; $N, $T, $CouplingLength, $RiseTime, $Frequency, $Unit, $CSeg and $DSeg are
	 * replaced as literal text in getXsctn.
	 */
	private static final String START = "# $N.xsctn\n\npackage require csdl\n\nset _title \"$T\"\nset ::Stackup::couplingLength $CouplingLength\nset ::Stackup::riseTime $RiseTime\nset ::Stackup::frequency $Frequency\nset ::Stackup::defaultLengthUnits $Unit\nset CSEG $CSeg\nset DSEG $DSeg\n\n";
	
	public GeometryEditor(TheApp app, File f, XsctnIO.Xsctn xsctn) {
		super();
		mTheApp = app;
		mFile = f;
		// US symbols keep '.' as the decimal separator under any default locale, so formatted text
		// parses back with Float.parseFloat; with three fraction digits 1.23456 shows as 1.235.
		mFormatter.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		mFormatter.setMaximumFractionDigits(3);
		
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.PAGE_START);
		add(getLeftPanel(), BorderLayout.LINE_START);
		add(getCenterPanel(), BorderLayout.CENTER);
		add(getBottomPanel(), BorderLayout.PAGE_END);
		
		// add listeners and tool tips
		mBtnNewGroundPlane.setToolTipText(L.get("New Ground Plane"));
		mBtnNewDielectricLayer.setToolTipText(L.get("New Dielectric Layer"));
		mBtnNewDielectricBlock.setToolTipText(L.get("New Dielectric Block"));
		mBtnNewRectangleConductors.setToolTipText(L.get("New Rectangle Conductors"));
		mBtnNewTrapezoidConductors.setToolTipText(L.get("New Trapezoid Conductors"));
		mBtnNewCircularConductors.setToolTipText(L.get("New Circular Conductors"));
		mBtnExecute.setToolTipText(L.get("Execute"));
		mBtnStructures.setToolTipText(L.get("Structures"));
		mBtnZoomIn.setToolTipText(L.get("Zoom In"));
		mBtnZoomOut.setToolTipText(L.get("Zoom Out"));
		mBtnZoomAll.setToolTipText(L.get("Zoom All"));
		mBtnNewGroundPlane.addActionListener(this);
		mBtnNewDielectricLayer.addActionListener(this);
		mBtnNewDielectricBlock.addActionListener(this);
		mBtnNewRectangleConductors.addActionListener(this);
		mBtnNewTrapezoidConductors.addActionListener(this);
		mBtnNewCircularConductors.addActionListener(this);
		mBtnExecute.addActionListener(this);
		mBtnStructures.addActionListener(this);
		mBtnZoomIn.addActionListener(this);
		mBtnZoomOut.addActionListener(this);
		mBtnZoomAll.addActionListener(this);
		mRbMicrons.addActionListener(this);
		mRbMillimeters.addActionListener(this);
		mRbMils.addActionListener(this);
		mRbInches.addActionListener(this);
		
		// what to select
		mRbMicrons.setSelected(true);
		// Each field selects its text on entry; the coupling length field also stores its value in
		// micrometres when it loses focus.
		mTextConductorSegments.addFocusListener(this);
		mTextDielectricSegments.addFocusListener(this);
		mTextRiseTime.addFocusListener(this);
		mTextCouplingLength.addFocusListener(this);
		// Caret at 0 keeps the start of the number in view if the text is wider than the field.
		mTextCouplingLength.setCaretPosition(0);
		
		// setup table geometry
		mTableGeometry.setFont(mTableGeometry.getFont().deriveFont(2f * mTableGeometry.getFont().getSize()));
		// Row height follows the doubled font, at 1.5 times its size.
		mTableGeometry.setRowHeight((int)(1.5f * mTableGeometry.getFont().getSize()));
		mTableGeometry.getTableHeader().setReorderingAllowed(false);
		mTableGeometry.setRowSelectionAllowed(true);
		mTableGeometry.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mTableGeometry.setFillsViewportHeight(true);
		mTableGeometry.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		mTableGeometry.setSelectAllForEdit(true);
		// Rows can be dragged to new positions in INSERT_ROWS drop mode, with the moves handled by
		// TableRowTransferHandler.
		mTableGeometry.setDragEnabled(true);
		mTableGeometry.setDropMode(DropMode.INSERT_ROWS);
		// Registered before the rows are filled, so the inserts below already go through
		// tableChanged.
		mTableGeometry.getModel().addTableModelListener(this);
		mTableGeometry.getSelectionModel().addListSelectionListener(this);
		mTableGeometry.setTransferHandler(new TableRowTransferHandler(mTableGeometry));
		mTableGeometry.addMouseListener(this);
		
		// A loaded file fills the table; otherwise a default stack is built in which the
		// dielectric, inserted second at row 0, ends up above the ground plane.
		if (null != xsctn) {
			fillStack(xsctn);
		} else {
			((DefaultTableModel)mTableGeometry.getModel()).insertRow(0, new Object[] { new GroundPlane("GroundPlane1", 35) });
			((DefaultTableModel)mTableGeometry.getModel()).insertRow(0, new Object[] { new DielectricLayer("Dielectric1", 4, 1, 0, 200) });
		}
		// stackup() runs first so that draw offsets and layer widths are set when fit() runs.
		stackup();
		mGeometryView.fit();
	}

	private JPanel getTopPanel() {
		JPanel panel = new JPanel();
		panel.add(mBtnNewGroundPlane);
		panel.add(mBtnNewDielectricLayer);
		panel.add(mBtnNewDielectricBlock);
		panel.add(mBtnNewRectangleConductors);
		panel.add(mBtnNewTrapezoidConductors);
		panel.add(mBtnNewCircularConductors);
		panel.add(Box.createHorizontalGlue());
		panel.add(mBtnExecute);
		panel.add(Box.createHorizontalGlue());
		panel.add(mBtnStructures);
		return panel;
	}

	private JComponent getLeftPanel() {
		JScrollPane scroll = new JScrollPane(mTableGeometry);
		scroll.setBorder(BorderFactory.createEtchedBorder());
		scroll.setPreferredSize(new Dimension(250, 300));
		return scroll;
	}

	private JComponent getCenterPanel() {
		JScrollPane scroll = new JScrollPane(mGeometryView);
		scroll.setBorder(BorderFactory.createEtchedBorder());
		
		// add buttons and rbUnits to this
		JPanel buttons = new JPanel();
		buttons.add(mBtnZoomIn);
		buttons.add(mBtnZoomOut);
		buttons.add(mBtnZoomAll);
		JPanel units = new JPanel();
		units.setBorder(BorderFactory.createTitledBorder(L.get("Parameter Entry Units")));
		units.add(mRbMicrons);
		units.add(mRbMillimeters);
		units.add(mRbMils);
		units.add(mRbInches);
		JPanel top = new JPanel();
		top.add(buttons);
		top.add(units);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(top, BorderLayout.PAGE_START);
		panel.add(scroll, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * The radio buttons are grouped here, not where they are laid out; the group makes the four
	 * units mutually exclusive.
	 */
	private JComponent getBottomPanel() {
		ButtonGroup group = new ButtonGroup();
		group.add(mRbMicrons);
		group.add(mRbMillimeters);
		group.add(mRbMils);
		group.add(mRbInches);

		JPanel segments = new JPanel();
		segments.setBorder(BorderFactory.createTitledBorder(L.get("Simulation Control")));
		JLabel lbl = new JLabel(L.get("Conductor Segments:"));
		lbl.setLabelFor(mTextConductorSegments);
		segments.add(lbl);
		segments.add(mTextConductorSegments);
		lbl = new JLabel(L.get("Dielectric Segments:"));
		lbl.setLabelFor(mTextDielectricSegments);
		segments.add(lbl);
		segments.add(mTextDielectricSegments);

		JPanel crosstalk = new JPanel();
		crosstalk.setBorder(BorderFactory.createTitledBorder(L.get("Crosstalk")));
		lbl = new JLabel(L.get("Coupling Length:"));
		lbl.setLabelFor(mTextCouplingLength);
		crosstalk.add(lbl);
		crosstalk.add(mTextCouplingLength);
		lbl = new JLabel(L.get("Rise Time, ps:"));
		lbl.setLabelFor(mTextRiseTime);
		crosstalk.add(lbl);
		crosstalk.add(mTextRiseTime);
		
		JPanel panel = new JPanel();
		panel.add(segments);
		panel.add(crosstalk);
		return panel;
	}
	
	/**
	 * Reformats the stored micrometre value in the new unit instead of converting the text, so
	 * repeated switches don't compound rounding; for example, 50000 um shows as 50 in mm. mUnit
	 * changes even if formatting fails.
	 */
	private void setUnit(LengthEnum unit) {
		// set value of textbox
		try {
			mTextCouplingLength.setText(mFormatter.format((float)unit.convertFrom(mCouplingLength_um, LengthEnum.um)));
		} catch (Exception e) {
			// ignore
		}
		mUnit = unit;
	}
	
	/**
	 * Unknown unit names fall to the default branch and leave the current unit and radio button as
	 * they were. Each element is inserted at row 0, so the last element of the list ends up on top
	 * and the first at the bottom.
	 */
	private void fillStack(XsctnIO.Xsctn xsctn) {
		// set default units
		switch (xsctn.mDefaultLengthUnits) {
		case "um":
		case "microns":
			mRbMicrons.setSelected(true);
			mUnit = LengthEnum.um;
			break;
		case "meters":
			mRbMillimeters.setSelected(true);
			mUnit = LengthEnum.mm;
			break;
		case "mils":
			mRbMils.setSelected(true);
			mUnit = LengthEnum.mil;
			break;
		case "inches":
			mRbInches.setSelected(true);
			mUnit = LengthEnum.inch;
			break;
		default:
			break; // not supported
		}
		// set conductor and dielectric segments
		mTextConductorSegments.setText(Integer.toString(xsctn.CSEG));
		mTextDielectricSegments.setText(Integer.toString(xsctn.DSEG));
		// set rise time
		mTextRiseTime.setText(mFormatter.format(xsctn.mRiseTime_ps));
		// set coupling length
		mCouplingLength_um = xsctn.mCouplingLength_um;
		// Uses mUnit as the switch above may have just set it, so the text matches the loaded
		// unit.
		mTextCouplingLength.setText(mFormatter.format((float)mUnit.convertFrom(xsctn.mCouplingLength_um, LengthEnum.um)));
		// insert the elements
		for (GeometryElement element : xsctn.mElements)
			((DefaultTableModel)mTableGeometry.getModel()).insertRow(0, new Object[] { element });
	}
	
	/**
	 * Walks the rows from the last one (bottom of the stack) upward. Each element's draw offset is
	 * the total height of the ground planes and dielectric layers below it, set before its own
	 * height is added. Only those two kinds add height, and non-positive heights are skipped. All
	 * other elements only contribute their largest x to the width.
	 */
	private void stackup() {
		float max = 0;
		float ref_height = 0;
		for (int i = mTableGeometry.getRowCount(); --i >= 0; ) {
			GeometryElement element = (GeometryElement)mTableGeometry.getValueAt(i, 0);
			element.setDrawOffset(ref_height);
			if (element instanceof GroundPlane || element instanceof DielectricLayer) {
				if (element.getHeight() > 0) {
					ref_height += element.getHeight();
				}
			} else {
				max = Math.max(max, element.getMaxX());
			}
		}
		// Example: a largest x of 300 gives max 600 and min -300, so layers span from -300 to 600.
		max += max; // double it
		// With no conductors or blocks, or none reaching a positive x, the span falls back to -500
		// to 1000.
		if (max <= 0) {
			max = 1000;	
		}
		// Only ground planes and dielectric layers get the horizontal span; the other elements
		// keep their own positions.
		final float min = -0.5f * max;
		for (int i = mTableGeometry.getRowCount(); --i >= 0; ) {
			GeometryElement element = (GeometryElement)mTableGeometry.getValueAt(i, 0);
			if (element instanceof GroundPlane) {
				((GroundPlane)element).setHorizontal(min, max);
			}
			if (element instanceof DielectricLayer) {
				((DielectricLayer)element).setHorizontal(min, max);
			}
		}
	}
	
	/**
	 * Opens the dialog matching the element's type. A DELETE result removes the currently selected
	 * row, which select() and a table double-click set to the element's row before calling here.
	 * Layout and repaint run after every outcome, without refitting the view, so the zoom is kept.
	 */
	private void doShowPropertyDialog(final GeometryElement element) {
		if (element instanceof RectangleConductors) {
			int ret = new RectangleConductorProperties(this, (RectangleConductors)element, mUnit).showDialog();
			if (RectangleConductorProperties.DELETE == ret) {
				((DefaultTableModel)mTableGeometry.getModel()).removeRow(mTableGeometry.getSelectedRow());
			}
		} else if (element instanceof TrapezoidConductors) {
			int ret = new TrapezoidConductorProperties(this, (TrapezoidConductors)element, mUnit).showDialog();
			if (TrapezoidConductorProperties.DELETE == ret) {
				((DefaultTableModel)mTableGeometry.getModel()).removeRow(mTableGeometry.getSelectedRow());
			}
		} else if (element instanceof CircularConductors) {
			int ret = new CircularConductorProperties(this, (CircularConductors)element, mUnit).showDialog();
			if (CircularConductorProperties.DELETE == ret) {
				((DefaultTableModel)mTableGeometry.getModel()).removeRow(mTableGeometry.getSelectedRow());
			}
		} else if (element instanceof DielectricBlock) {
			int ret = new DielectricBlockProperties(this, (DielectricBlock)element, mUnit).showDialog();
			if (DielectricBlockProperties.DELETE == ret) {
				((DefaultTableModel)mTableGeometry.getModel()).removeRow(mTableGeometry.getSelectedRow());
			}
		} else if (element instanceof DielectricLayer) {
			int ret = new DielectricLayerProperties(this, (DielectricLayer)element, mUnit).showDialog();
			if (DielectricLayerProperties.DELETE == ret) {
				((DefaultTableModel)mTableGeometry.getModel()).removeRow(mTableGeometry.getSelectedRow());
			}
		} else if (element instanceof GroundPlane) {
			int ret = new GroundPlaneProperties(this, (GroundPlane)element, mUnit).showDialog();
			if (GroundPlaneProperties.DELETE == ret) {
				((DefaultTableModel)mTableGeometry.getModel()).removeRow(mTableGeometry.getSelectedRow());
			}
		}
		stackup();
		mGeometryView.repaint();
	}
	
	/**
	 * The default name is numbered one past the count of existing ground planes: with two in the
	 * table, the new one is GroundPlane3. The element enters the table only on OK, at row 0 (top
	 * of the stack), and the view is refitted; a cancelled element is discarded.
	 */
	private void addGroundPlane() {
		int num_ground_planes = 1;
		DefaultTableModel model = (DefaultTableModel)mTableGeometry.getModel();
		for (int i = model.getRowCount(); --i >= 0; ) {
			if (model.getValueAt(i, 0) instanceof GroundPlane) {
				num_ground_planes++;
			}
		}
		GroundPlane ground_plane = new GroundPlane("GroundPlane" + num_ground_planes, 35);
		int ret = new GroundPlaneProperties(this, ground_plane, mUnit).showDialog();
		if (GroundPlaneProperties.OK == ret) {
			model.insertRow(0, new Object[] { ground_plane });
			stackup();
			mGeometryView.fit();
		}
	}
	
	/**
	 * Same pattern as addGroundPlane for dielectric layers: the name is numbered by count, the
	 * layer is kept only on OK and inserted on top.
	 */
	private void addDielectricLayer() {
		int num_dielectric_layers = 1;
		DefaultTableModel model = (DefaultTableModel)mTableGeometry.getModel();
		for (int i = model.getRowCount(); --i >= 0; ) {
			if (model.getValueAt(i, 0) instanceof DielectricLayer) {
				num_dielectric_layers++;
			}
		}
		DielectricLayer dielectric = new DielectricLayer("Dielectric" + num_dielectric_layers, 4, 1, 0, 200);
		int ret = new DielectricLayerProperties(this, dielectric, mUnit).showDialog();
		if (DielectricLayerProperties.OK == ret) {
			model.insertRow(0, new Object[] { dielectric });
			stackup();
			mGeometryView.fit();
		}
	}
	
	/**
	 * Same pattern for dielectric blocks; a block adds no height in stackup but widens the layers
	 * through its largest x.
	 */
	private void addDielectricBlock() {
		int num_dielectric_blocks = 1;
		DefaultTableModel model = (DefaultTableModel)mTableGeometry.getModel();
		for (int i = model.getRowCount(); --i >= 0; ) {
			if (model.getValueAt(i, 0) instanceof DielectricBlock) {
				num_dielectric_blocks++;
			}
		}
		DielectricBlock dielectric = new DielectricBlock("DielectricBlock" + num_dielectric_blocks, 4, 1, 0, 100, 35, 0, 0);
		int ret = new DielectricBlockProperties(this, dielectric, mUnit).showDialog();
		if (DielectricBlockProperties.OK == ret) {
			model.insertRow(0, new Object[] { dielectric });
			stackup();
			mGeometryView.fit();
		}
	}
	
	/**
	 * Same pattern for rectangle conductors, numbered separately from the other conductor types.
	 */
	private void addRectangleConductors() {
		int num_rectangular_conductors = 1;
		DefaultTableModel model = (DefaultTableModel)mTableGeometry.getModel();
		for (int i = model.getRowCount(); --i >= 0; ) {
			if (model.getValueAt(i, 0) instanceof RectangleConductors) {
				num_rectangular_conductors++;
			}
		}
		RectangleConductors conductors = new RectangleConductors("RectangleConductors" + num_rectangular_conductors, false, 5.8E07f, 200, 35, 0, 0, 1, 500);
		int ret = new RectangleConductorProperties(this, conductors, mUnit).showDialog();
		if (RectangleConductorProperties.OK == ret) {
			model.insertRow(0, new Object[] { conductors });
			stackup();
			mGeometryView.fit();
		}
	}
	
	/**
	 * Same pattern for trapezoid conductors.
	 */
	private void addTrapezoidConductors() {
		int num_trapezoid_conductors = 1;
		DefaultTableModel model = (DefaultTableModel)mTableGeometry.getModel();
		for (int i = model.getRowCount(); --i >= 0; ) {
			if (model.getValueAt(i, 0) instanceof TrapezoidConductors) {
				num_trapezoid_conductors++;
			}
		}
		TrapezoidConductors conductors = new TrapezoidConductors("TrapezoidConductors" + num_trapezoid_conductors, false, 5.8E07f, 150, 170, 35, 0, 0, 1, 250);
		int ret = new TrapezoidConductorProperties(this, conductors, mUnit).showDialog();
		if (TrapezoidConductorProperties.OK == ret) {
			model.insertRow(0, new Object[] { conductors });
			stackup();
			mGeometryView.fit();
		}
	}
	
	/**
	 * Same pattern for circular conductors.
	 */
	private void addCircularConductors() {
		int num_circular_conductors = 1;
		DefaultTableModel model = (DefaultTableModel)mTableGeometry.getModel();
		for (int i = model.getRowCount(); --i >= 0; ) {
			if (model.getValueAt(i, 0) instanceof CircularConductors) {
				num_circular_conductors++;
			}
		}
		CircularConductors conductors = new CircularConductors("CircularConductors" + num_circular_conductors, false, 5.8E07f, 35, 0, 0, 1, 100);
		int ret = new CircularConductorProperties(this, conductors, mUnit).showDialog();
		if (CircularConductorProperties.OK == ret) {
			model.insertRow(0, new Object[] { conductors });
			stackup();
			mGeometryView.fit();
		}
	}

	/**
	 * Segment counts are capped at SEG_LIMITATION and fall back to the defaults when the text is
	 * not an integer. The coupling length is read from the text field in mUnit, not from
	 * mCouplingLength_um, and becomes 0 if it does not parse.
	 */
	private String getXsctn(String name) {
		// get CSEG
		int conductor_segments = CSEG;
		try {
			conductor_segments = Math.min(Integer.parseInt(mTextConductorSegments.getText()), SEG_LIMITATION);
		} catch (Exception e) {
			// ignore
		}
		// get DSEG
		int dielectric_segments = DSEG;
		try {
			dielectric_segments = Math.min(Integer.parseInt(mTextDielectricSegments.getText()), SEG_LIMITATION);
		} catch (Exception e) {
			// ignore
		}
		// get coupling length
		float coupling_length = 0;
		try {
			coupling_length = Float.parseFloat(mTextCouplingLength.getText());
		} catch (Exception e) {
			// ignore
		}
		
		// build file header
		String xsctn = START;
		xsctn = xsctn.replace("$N", name);
		xsctn = xsctn.replace("$T", name);
		// Converted to metres: 50 typed with millimetres selected is written as 0.05.
		xsctn = xsctn.replace("$CouplingLength", Float.toString((float)LengthEnum.m.convertFrom(coupling_length, mUnit)));
		// Rise time text is copied as typed, with a ps suffix.
		xsctn = xsctn.replace("$RiseTime",  mTextRiseTime.getText() + "ps");
		xsctn = xsctn.replace("$Frequency",  "1000MHz");
		// The unit is fixed as microns because every element below is written with LengthEnum.um.
		xsctn = xsctn.replace("$Unit",  "\"microns\"");
		xsctn = xsctn.replace("$CSeg",  Integer.toString(conductor_segments));
		xsctn = xsctn.replace("$DSeg",  Integer.toString(dielectric_segments));

		StringBuilder sb = new StringBuilder(xsctn);
		DefaultTableModel model = (DefaultTableModel)mTableGeometry.getModel();
		// Rows are written from last to first, bottom of the stack first. Reinserting them in that
		// order at row 0, as fillStack does, rebuilds the same table order.
		for (int i = model.getRowCount(); --i >= 0; ) {
			sb.append(((GeometryElement)model.getValueAt(i, 0)).toXsctn(LengthEnum.um));
		}
		return sb.toString();
	}
	
	/**
	 * Uses the fixed name "structure" for $N and $T; the dialog is handed to Topologies.compute
	 * before it is made visible.
	 */
	private void doExecute() {
		String xsctn = getXsctn("structure");
		final TextViewDialog dialog = new TextViewDialog(this);
		Topologies.compute(xsctn, dialog);
		dialog.setVisible(true);
	}
	
	/**
	 * Without a file, this delegates to saveAs, which sets mFile and calls back here.
	 * Try-with-resources closes the stream; only a file that cannot be opened is reported to the
	 * user.
	 */
	public void save() {
		if (null == mFile) {
			saveAs();
			return;
		}
		try (PrintStream s = new PrintStream(mFile)) {
			String xsctn = getXsctn(mFile.getName());
			s.print(xsctn);
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(this, L.get("Can't save file: %s", mFile.getName()), L.get("Error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void saveAs() {
	    // With a null mFile, JFileChooser starts in the user's default directory.
	    JFileChooser fc = new JFileChooser(mFile);
	    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    fc.setMultiSelectionEnabled(false);
	    FileNameExtensionFilter filter = new FileNameExtensionFilter(L.get("TNT-MMTL File (*.xsctn)"), "xsctn");
	    fc.addChoosableFileFilter(filter);
	    fc.setFileFilter(filter);
	    // Cancelling returns here and leaves mFile unchanged.
	    if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
	    	return;
	    }
	    mFile = fc.getSelectedFile();
	    FileFilter file_filter = fc.getFileFilter();
	    if (file_filter instanceof FileNameExtensionFilter) {
		    // If the extension filter is still selected and rejects the chosen name, its first
		    // extension is appended, so "board" becomes "board.xsctn".
		    if (!file_filter.accept(mFile)) {
		    	mFile = new File(mFile.getParent(), mFile.getName() + "." + ((FileNameExtensionFilter)file_filter).getExtensions()[0]);
		    }
	    }
	    // mFile is now set, so save() writes directly and later saves go to this file.
	    save();
	}
	
	private void showStructures() {
		mTheApp.showStructures();
	}
	
	/**
	 * Dispatches on the event source by identity; each branch returns, so one event runs one
	 * action. Zoom factors 1.25 and 0.8 are reciprocals, so zooming in and then out restores the
	 * scale.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		Object src = e.getSource();
		if (src == mBtnExecute) {
			doExecute();		
			return;
		}
		if (src == mBtnStructures) {
			showStructures();		
			return;
		}
		if (src == mBtnNewGroundPlane) {
			addGroundPlane();
			return;
		}
		if (src == mBtnNewDielectricLayer) {
			addDielectricLayer();
			return;
		}
		if (src == mBtnNewDielectricBlock) {
			addDielectricBlock();
			return;
		}
		if (src == mBtnNewRectangleConductors) {
			addRectangleConductors();
			return;
		}
		if (src == mBtnNewTrapezoidConductors) {
			addTrapezoidConductors();
			return;
		}
		if (src == mBtnNewCircularConductors) {
			addCircularConductors();
			return;
		}
		if (src == mBtnZoomIn) {
			mGeometryView.zoom(1.25f);
			return;
		}
		if (src == mBtnZoomOut) {
			mGeometryView.zoom(0.8f);
			return;
		}
		if (src == mBtnZoomAll) {
			mGeometryView.fit();
			return;
		}
		// Unit radios change only the display unit and the unit passed to later dialogs; existing
		// elements are left as they are.
		if (src == mRbMicrons) {
			setUnit(LengthEnum.um);
			return;
		}
		if (src == mRbMillimeters) {
			setUnit(LengthEnum.mm);
			return;
		}
		if (src == mRbMils) {
			setUnit(LengthEnum.mil);
			return;
		}
		if (src == mRbInches) {
			setUnit(LengthEnum.inch);
			return;
		}
	}
	
	/**
	 * Inserts, deletes and structure changes carry a negative row or the ALL_COLUMNS column (-1),
	 * so they clear every selection flag and rerun stackup. An update of a single cell only marks
	 * that row as selected, without restacking.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		DefaultTableModel model = (DefaultTableModel)e.getSource();
		int row = e.getFirstRow();
		int column = e.getColumn();
		if (row < 0 || column < 0) {
			// whole rows or the entire table changed
			for (int i = 0, size = model.getRowCount(); i < size; i++) {
				((GeometryElement)model.getValueAt(i, 0)).setSelected(false);
			}
			stackup();
			mGeometryView.repaint();
			return;
		}
		// a single cell changed, select its row
		for (int i = 0, size = model.getRowCount(); i < size; i++) {
			((GeometryElement)model.getValueAt(i, 0)).setSelected(i == row);
		}
		mGeometryView.repaint();
	}
	
	/**
	 * Copies the table selection into the elements' flags for the view; with no selection,
	 * getSelectedRow is -1 and every flag is cleared.
	 */
	@Override
	public void valueChanged(final ListSelectionEvent e) {
		DefaultTableModel model = (DefaultTableModel)mTableGeometry.getModel();
		int row = mTableGeometry.getSelectedRow();
		for (int i = 0, size = model.getRowCount(); i < size; i++) {
			((GeometryElement)model.getValueAt(i, 0)).setSelected(i == row);
		}
		mGeometryView.repaint();
	}
	
	/**
	 * Acts on a double-click only when the pointer is on a row and a row is selected, and opens
	 * the element under the pointer.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		JTable table = (JTable)e.getSource();
		int row = table.rowAtPoint(e.getPoint());
		if (e.getClickCount() == 2 && table.getSelectedRow() != -1 && row != -1) {
			doShowPropertyDialog((GeometryElement)table.getValueAt(row, 0));
		}
	}
	
	/**
	 * The other mouse events are not used; the empty methods satisfy MouseListener.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * selectAll is deferred with invokeLater so it runs after the current focus event has been
	 * processed, letting typing replace the whole value.
	 */
	@Override
	public void focusGained(final FocusEvent fe) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				((JTextField)fe.getSource()).selectAll();
			}
		});
	}

	/**
	 * Only the coupling length field stores anything here. Its text, read in mUnit, is converted
	 * to micrometres, so 2 with millimetres selected becomes 2000; text that does not parse sets
	 * 0. The segment and rise time fields are read only when getXsctn runs.
	 */
	@Override
	public void focusLost(FocusEvent fe) {
		if (fe.getSource() == mTextCouplingLength) {
			try {
				mCouplingLength_um = (float)LengthEnum.um.convertFrom(Float.parseFloat(mTextCouplingLength.getText()), mUnit);
			} catch (Exception e) {
				mCouplingLength_um = 0;
			}
		}
	}

	/**
	 * Selects the given row, which also fires valueChanged, and sets the flags directly. index
	 * must be a valid row, since JTable rejects out-of-range values with IllegalArgumentException.
	 * Two or more clicks open the dialog, whose DELETE result removes this row because it is now
	 * the selected one.
	 */
	@Override
	public void select(int index, GeometryElement comp, int clickCount) {
		DefaultTableModel model = (DefaultTableModel)mTableGeometry.getModel();
		mTableGeometry.setRowSelectionInterval(index, index);
		for (int i = 0, size = model.getRowCount(); i < size; i++) {
			((GeometryElement)model.getValueAt(i, 0)).setSelected(i == index);
		}
		mGeometryView.repaint();
		if (clickCount >= 2) {
			doShowPropertyDialog(comp);
		}
	}
}
