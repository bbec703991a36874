/*
 * A modal dialog that edits a CircularConductors object. The constructor fills the text fields
 * from the conductor, converting each length from micrometres into the display unit, and lays them
 * out in a grid. showDialog blocks until a button press, Escape or the window frame closes the
 * dialog. On OK, actionPerformed parses every field, converts the lengths back to micrometres and
 * writes all values to the conductor in one set call. Remove and Cancel only record a result code,
 * and the caller reads OK, DELETE or CANCEL from showDialog's return value.
 */
package gui;

import common.LengthEnum;

import geometry.CircularConductors;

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

final class CircularConductorProperties extends JDialog implements ActionListener, FocusListener {

	/**
	 * Result codes returned by showDialog. CANCEL is the initial value, so closing with Escape or
	 * the window frame, which never assign mResult, reports CANCEL.
	 */
	static final int OK = 0;
	static final int DELETE = 1;
	static final int CANCEL = -1;

	private static final int COORD_COLUMNS = 12;

	private final JTextField mTxtName;
	private final JTextField mTxtConductivity;
	private final JTextField mTxtDiameter;
	private final JTextField mTxtOffX;
	private final JTextField mTxtOffY;

	private final JTextField mTxtPitch;

	private final JCheckBox mChkGround;

	private final JComboBox<Integer> mComboNumber = new JComboBox<>(new Integer[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});

	private final JButton mBtnOK = new JButton(L.get("OK"));
	private final JButton mBtnRemove = new JButton(L.get("Remove"));
	private final JButton mBtnCancel = new JButton(L.get("Cancel"));

	/**
	 * The constructor raises the maximum fraction digits to 6, so values show up to six decimals
	 * without trailing zeros, such as 12.5 rather than 12.500000.
	 */
	private final DecimalFormat mFormatter = new DecimalFormat("0.#");

	private final CircularConductors mConductor;
	private LengthEnum mUnit;

	private int mResult = CANCEL;

	CircularConductorProperties(JComponent parent, CircularConductors conductor, LengthEnum unit) {
		mConductor = conductor;
		mUnit = unit;

		// US symbols force a dot as the decimal separator, so the text shown can be read back by
		// Float.parseFloat in actionPerformed, which does not accept a comma.
		mFormatter.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		mFormatter.setMaximumFractionDigits(6);

		mTxtName = new JTextField(conductor.getName(), COORD_COLUMNS);
		// Conductivity is not a length, so it skips the unit conversion and formatter and uses
		// Float.toString.
		mTxtConductivity = new JTextField(Float.toString(conductor.getConductivity()), COORD_COLUMNS);
		mTxtDiameter = newSizeText(conductor.getDiameter(), unit);
		mTxtOffX = newSizeText(conductor.getOffsetX(), unit);
		mTxtOffY = newSizeText(conductor.getOffsetY(), unit);
		mTxtPitch = newSizeText(conductor.getPitch(), unit);
		mChkGround = new JCheckBox(L.get("Ground"), conductor.isGround());
		mComboNumber.setSelectedItem(conductor.getNumber());

		mBtnOK.addActionListener(this);
		mBtnRemove.addActionListener(this);
		mBtnCancel.addActionListener(this);

		final AbstractAction escapeAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				setVisible(false);
				dispose();
			}
		};

		// Escape is bound at window level, so it works from any field, and it closes the dialog
		// without touching mResult. Enter triggers OK through the default button.
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", escapeAction);
		rootPane.setDefaultButton(mBtnOK);

		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

		final Insets insets = new Insets(2, 2, 2, 2);

		add(getGraphical(insets, unit));
		add(getButtons());

		setTitle(L.get("Circular Conductor"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Being modal makes setVisible in showDialog block until dispose, so mResult is settled by
		// the time it is returned.
		setModal(true);
		pack();
		setLocationRelativeTo(parent);
		setResizable(false);
	}

	/**
	 * Shows a micrometre value in the display unit. The caret is put at 0 so the start of a long
	 * number stays visible. Each field built here gets this dialog as its focus listener, which
	 * selects the field's text on focus.
	 */
	private JTextField newSizeText(float value, LengthEnum unit) {
		final JTextField text = new JTextField(mFormatter.format(unit.convertFrom(value, LengthEnum.um)), COORD_COLUMNS);
		text.setCaretPosition(0);
		text.addFocusListener(this);
		return text;
	}

	/**
	 * @return graphical panel
	 */
	private JPanel getGraphical(Insets insets, LengthEnum unit) {
		// Labels sit in column 0 or 2 and inputs in column 1 or 3. The name field spans columns 1
		// and 2, so the ground checkbox lands in column 3.
		final JPanel graphical = new JPanel(new GridBagLayout());
		graphical.setBorder(BorderFactory.createEtchedBorder());
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 1;
		gbc.gridy = 0; gbc.gridx = 0;

		JLabel lbl = new JLabel(L.get("Name"), SwingConstants.RIGHT);
		lbl.setLabelFor(mTxtName);
		graphical.add(lbl, gbc);
		gbc.gridx++;
		gbc.gridwidth = 2;
		graphical.add(mTxtName, gbc);
		gbc.gridwidth = 1;
		gbc.gridx += 2;
		graphical.add(mChkGround, gbc);

		gbc.gridy++; gbc.gridx = 0;
		lbl = new JLabel(L.get("Conductivity, S/m"), SwingConstants.RIGHT);
		lbl.setLabelFor(mTxtConductivity);
		graphical.add(lbl, gbc);
		gbc.gridx++;
		graphical.add(mTxtConductivity, gbc);

		gbc.gridy++; gbc.gridx = 0;
		lbl = new JLabel(L.get("Diameter, %s", unit.toString()), SwingConstants.RIGHT);
		lbl.setLabelFor(mTxtDiameter);
		graphical.add(lbl, gbc);
		gbc.gridx++;
		graphical.add(mTxtDiameter, gbc);

		gbc.gridy++; gbc.gridx = 0;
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

	/**
	 * @return control buttons panel
	 */
	private JPanel getButtons() {
		final JPanel controls = new JPanel(new GridLayout());
		controls.add(mBtnOK);
		controls.add(mBtnRemove);
		controls.add(mBtnCancel);

		return controls;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final Object source = e.getSource();
		// The three checks are independent, but an event comes from one button only, so at most
		// one of them matches.
		if (source == mBtnCancel) {
			mResult = CANCEL;
		}
		// ***** REMOVE button pressed
		if (source == mBtnRemove) {
			mResult = DELETE;
		}
		// ***** OK button pressed
		if (source == mBtnOK) {
			try {
				final String name = mTxtName.getText();
				final boolean is_ground = mChkGround.isSelected();
				final float conductivity = Float.parseFloat(mTxtConductivity.getText());
				// Lengths are converted back from the display unit to micrometres, the reverse of
				// newSizeText. Every field is parsed before set is called, so a parse failure
				// leaves the conductor unchanged.
				final float diameter = (float) LengthEnum.um.convertFrom(Float.parseFloat(mTxtDiameter.getText()), mUnit);
				final float x_offset = (float) LengthEnum.um.convertFrom(Float.parseFloat(mTxtOffX.getText()), mUnit);
				final float y_offset = (float) LengthEnum.um.convertFrom(Float.parseFloat(mTxtOffY.getText()), mUnit);
				// The combo box is not made editable, so the selected item is always one of the
				// Integer values 1 to 10.
				final int number = (Integer) mComboNumber.getSelectedItem();
				final float pitch = (float) LengthEnum.um.convertFrom(Float.parseFloat(mTxtPitch.getText()), mUnit);

				mConductor.set(name, is_ground, conductivity, diameter, x_offset, y_offset, number, pitch);
			} catch (Exception ignored) {
				// Bad input such as "1,5" makes parseFloat throw. The early return skips the
				// closing code below, so the dialog stays open with the result CANCEL and the user
				// can correct the field.
				mResult = CANCEL;
				return;
			}
			mResult = OK;
		}

		// Cancel and Remove fall through to here, and closing ends the blocking setVisible call in
		// showDialog.
		setVisible(false);
		dispose();
	}

	@Override
	public void focusGained(final FocusEvent e) {
		//noinspection Convert2Lambda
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

	/**
	 * @return dialog result
	 */
	int showDialog() {
		setVisible(true);
		return mResult;
	}
}
