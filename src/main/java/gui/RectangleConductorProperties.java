/*
 * Modal editor for one group of rectangle conductors. The constructor copies the conductor's name,
 * ground flag, conductivity, lengths and count (1 to 10) into input controls, with lengths shown
 * in the caller's unit. showDialog blocks until the dialog closes and returns OK, DELETE or
 * CANCEL. Only OK writes back: it parses every field, converts lengths back with mUnit and passes
 * all nine values to mConductor.set in one call. Remove only reports DELETE and changes nothing
 * itself.
 */
package gui;

import common.LengthEnum;

import geometry.RectangleConductors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import resources.L;

final class RectangleConductorProperties
		extends JDialog
		implements ActionListener, FocusListener {
	/**
	 * These codes are returned by showDialog. Escape and the title-bar close never assign mResult,
	 * and it holds CANCEL whenever the dialog is still open, so both report CANCEL.
	 */
	static final int OK = 0;
	static final int DELETE = 1;
	static final int CANCEL = -1;

	private static final int COORD_COLUMNS = 12;

	private final RectangleConductors mConductor;
	private LengthEnum mUnit;
	private final JTextField mTxtName, mTxtConductivity;
	private final JTextField mTxtWidth, mTxtHeight, mTxtOffX, mTxtOffY, mTxtPitch;
	private final JCheckBox mChkGround;
	private final JComboBox<Integer> mComboNumber = new JComboBox<>(new Integer[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
	private final JButton mBtnOK = new JButton(L.get("OK"));
	private final JButton mBtnRemove = new JButton(L.get("Remove"));
	private final JButton mBtnCancel = new JButton(L.get("Cancel"));

	private final DecimalFormat mFormatter = new DecimalFormat("0.#");

	private int mResult = CANCEL;

	RectangleConductorProperties(JComponent parent, RectangleConductors conductor, LengthEnum unit) {
		mConductor = conductor;
		mUnit = unit;

		// US symbols make the decimal separator a dot whatever the default locale, so the text
		// parses back with Float.parseFloat. With the pattern '0.#' and at most six fraction
		// digits, trailing zeros are dropped: 2.0 shows as 2 and 0.25 as 0.25.
		mFormatter.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		mFormatter.setMaximumFractionDigits(6);

		mTxtName = new JTextField(conductor.getName(), COORD_COLUMNS);
		mTxtConductivity = new JTextField(Float.toString(conductor.getConductivity()), COORD_COLUMNS);
		mTxtWidth = newSizeText(conductor.getWidth(), unit);
		mTxtHeight = newSizeText(conductor.getHeight(), unit);
		mTxtOffX = newSizeText(conductor.getOffsetX(), unit);
		mTxtOffY = newSizeText(conductor.getOffsetY(), unit);
		mTxtPitch = newSizeText(conductor.getPitch(), unit);

		mChkGround = new JCheckBox(L.get("Ground"), conductor.isGround());

		// The combo is not editable, so a count outside 1 to 10 is not in the list and the first
		// item, 1, stays selected.
		mComboNumber.setSelectedItem(conductor.getNumber());

		mBtnOK.addActionListener(this);
		mBtnRemove.addActionListener(this);
		mBtnCancel.addActionListener(this);

		// Escape closes without setting mResult, so showDialog then returns CANCEL.
		AbstractAction escapeAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				setVisible(false);
				dispose();
			}
		};
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", escapeAction);

		rootPane.setDefaultButton(mBtnOK);

		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));
		Insets insets = new Insets(2, 2, 2, 2);
		add(getGraphical(insets, unit));
		add(getButtons());

		setTitle(L.get("Rectangle Conductor"));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(true);
		pack();
		setLocationRelativeTo(parent);
		setResizable(false);
	}

	private JTextField newSizeText(float value, LengthEnum unit) {
		// Stored lengths go through unit.convertFrom(value, LengthEnum.um) for display, and the OK
		// handler applies the reverse call LengthEnum.um.convertFrom(..., mUnit).
		JTextField text = new JTextField(mFormatter.format(unit.convertFrom(value, LengthEnum.um)), COORD_COLUMNS);
		// The caret at the start keeps the leading digits visible when the number is wider than
		// the field.
		text.setCaretPosition(0);
		// Only the five length fields get this listener, which is why focusGained can cast its
		// source to JTextField.
		text.addFocusListener(this);
		return text;
	}

	/**
	 * Builds a four-column grid of right-aligned labels and their fields, and ties each label to
	 * its field with setLabelFor.
	 */
	private JPanel getGraphical(Insets insets, LengthEnum unit) {
		JPanel graphical = new JPanel(new GridBagLayout());
		graphical.setBorder(BorderFactory.createEtchedBorder());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.BOTH;

		gbc.gridwidth = 1;
		gbc.gridy = 0;
		gbc.gridx = 0;
		JLabel lbl = new JLabel(L.get("Name"), SwingConstants.RIGHT);
		lbl.setLabelFor(mTxtName);
		graphical.add(lbl, gbc);
		gbc.gridx++;
		// The name spans columns 1 and 2, so the Ground check box sits in column 3. Conductivity
		// is the only row with a single label and field.
		gbc.gridwidth = 2;
		graphical.add(mTxtName, gbc);
		gbc.gridwidth = 1;
		gbc.gridx += 2;
		graphical.add(mChkGround, gbc);

		gbc.gridy++;
		gbc.gridx = 0;
		lbl = new JLabel(L.get("Conductivity, S/m"), SwingConstants.RIGHT);
		lbl.setLabelFor(mTxtConductivity);
		graphical.add(lbl, gbc);
		gbc.gridx++;
		graphical.add(mTxtConductivity, gbc);

		gbc.gridy++;
		gbc.gridx = 0;
		lbl = new JLabel(L.get("Width, %s", unit.toString()), SwingConstants.RIGHT);
		lbl.setLabelFor(mTxtWidth);
		graphical.add(lbl, gbc);
		gbc.gridx++;
		graphical.add(mTxtWidth, gbc);
		lbl = new JLabel(L.get("Height, %s", unit.toString()), SwingConstants.RIGHT);
		lbl.setLabelFor(mTxtHeight);
		gbc.gridx++;
		graphical.add(lbl, gbc);
		gbc.gridx++;
		graphical.add(mTxtHeight, gbc);

		gbc.gridy++;
		gbc.gridx = 0;
		lbl = new JLabel(L.get("Offset X, %s", unit.toString()), SwingConstants.RIGHT);
		lbl.setLabelFor(mTxtOffX);
		graphical.add(lbl, gbc);
		gbc.gridx++;
		graphical.add(mTxtOffX, gbc);
		lbl = new JLabel(L.get("Offset Y, %s", unit.toString()), SwingConstants.RIGHT);
		lbl.setLabelFor(mTxtOffY);
		gbc.gridx++;
		graphical.add(lbl, gbc);
		gbc.gridx++;
		graphical.add(mTxtOffY, gbc);

		gbc.gridy++;
		lbl = new JLabel(L.get("Number"), SwingConstants.RIGHT);
		lbl.setLabelFor(mComboNumber);
		gbc.gridx = 0;
		graphical.add(lbl, gbc);
		gbc.gridx++;
		graphical.add(mComboNumber, gbc);
		lbl = new JLabel(L.get("Pitch, %s", unit.toString()), SwingConstants.RIGHT);
		lbl.setLabelFor(mTxtPitch);
		gbc.gridx++;
		graphical.add(lbl, gbc);
		gbc.gridx++;
		graphical.add(mTxtPitch, gbc);

		return graphical;
	}

	private JPanel getButtons() {
		JPanel controls = new JPanel(new GridLayout());
		controls.add(mBtnOK);
		controls.add(mBtnRemove);
		controls.add(mBtnCancel);
		return controls;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// Cancel and Remove only set the code and fall through to the close at the end.
		if (source == mBtnCancel) {
			mResult = CANCEL;
		}

		if (source == mBtnRemove) {
			mResult = DELETE;
		}

		if (source == mBtnOK) {
			try {
				String name = mTxtName.getText();
				boolean is_ground = mChkGround.isSelected();
				// Fields are parsed in order and the first bad one throws. mConductor.set runs
				// only after every parse succeeds, so a rejected entry leaves the conductor
				// unchanged.
				float conductivity = Float.parseFloat(mTxtConductivity.getText());
				// Typed lengths are in mUnit and are converted back to um, the reverse of
				// newSizeText.
				float width = (float)LengthEnum.um.convertFrom(Float.parseFloat(mTxtWidth.getText()), mUnit);
				float height = (float)LengthEnum.um.convertFrom(Float.parseFloat(mTxtHeight.getText()), mUnit);
				float x_offset = (float)LengthEnum.um.convertFrom(Float.parseFloat(mTxtOffX.getText()), mUnit);
				float y_offset = (float)LengthEnum.um.convertFrom(Float.parseFloat(mTxtOffY.getText()), mUnit);
				int number = (Integer)mComboNumber.getSelectedItem();
				float pitch = (float)LengthEnum.um.convertFrom(Float.parseFloat(mTxtPitch.getText()), mUnit);
				mConductor.set(name, is_ground, conductivity, width, height, x_offset, y_offset, number, pitch);
			} catch (Exception ignored) {
				// invalid input keeps the dialog open
				mResult = CANCEL;
				// Returning here skips setVisible(false), so the modal dialog stays up for
				// correction and showDialog keeps waiting.
				return;
			}
			mResult = OK;
		}

		setVisible(false);
		dispose();
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Selection is deferred until after the focus event is handled, so a field entered by Tab
		// or click starts fully selected for overtyping.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				((JTextField)e.getSource()).selectAll();
			}
		});
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

	int showDialog() {
		// setModal(true) makes this call block until the dialog is hidden, so mResult already
		// holds the button choice when it is read.
		setVisible(true);
		return mResult;
	}
}
