/*
 * Modal dialog that edits the name and thickness of one GroundPlane, showing thickness in the
 * caller's unit while the plane keeps it in um. showDialog blocks until the dialog closes and
 * returns OK, DELETE or CANCEL. Only the OK button writes to the plane; Remove merely reports
 * DELETE, leaving removal to the caller. Escape and the window close button leave the result at
 * CANCEL.
 */
package gui;

import common.LengthEnum;

import geometry.GroundPlane;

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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import resources.L;

final class GroundPlaneProperties
	extends JDialog
	implements ActionListener, FocusListener
{
	static final int OK = 0;
	static final int DELETE = 1;
	static final int CANCEL = -1;

	private static final int COORD_COLUMNS = 12;

	private final JTextField mTxtName;
	private final JTextField mTxtThickness;

	private final JButton mBtnOK = new JButton(L.get("OK"));
	private final JButton mBtnRemove = new JButton(L.get("Remove"));
	private final JButton mBtnCancel = new JButton(L.get("Cancel"));

	/**
	 * US symbols are set in the constructor so the text always uses a dot, which Float.parseFloat
	 * reads back; up to six fraction digits are kept, e.g. 1.25 shows as "1.25" and 2.0 as "2".
	 */
	private final DecimalFormat mFormatter = new DecimalFormat("0.#");

	private final GroundPlane mPlane;
	/**
	 * Unit shown in the field; OK converts the typed value from it back to um.
	 */
	private LengthEnum mUnit;
	/**
	 * Stays CANCEL unless a button changes it, so closing by Escape or the title bar reports
	 * CANCEL.
	 */
	private int mResult = CANCEL;

	GroundPlaneProperties(final JComponent pParent,
						  final GroundPlane pPlane,
						  final LengthEnum pUnit)
	{
		mPlane = pPlane;
		mUnit = pUnit;

		mFormatter.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		mFormatter.setMaximumFractionDigits(6);

		mTxtName = new JTextField(pPlane.getName(), COORD_COLUMNS);
		mTxtThickness = newSizeText(pPlane.getThickness(), pUnit);

		mBtnOK.addActionListener(this);
		mBtnRemove.addActionListener(this);
		mBtnCancel.addActionListener(this);

		// Closes without touching mResult.
		final AbstractAction escapeAction = new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				setVisible(false);
				dispose();
			}
		};
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", escapeAction);
		// Enter anywhere in the dialog triggers OK.
		rootPane.setDefaultButton(mBtnOK);

		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));
		final Insets in = new Insets(2, 2, 2, 2);
		add(getGraphical(in, pUnit));
		add(getButtons());

		setTitle(L.get("Ground Plane"));

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		setModal(true);
		pack();
		setLocationRelativeTo(pParent);
		setResizable(false);
	}

	/**
	 * Converts the stored um value into the display unit; the caret is put at 0 so the start of a
	 * long number is visible.
	 */
	private JTextField newSizeText(final float pValue, final LengthEnum pUnit) {
		final JTextField text = new JTextField(mFormatter.format(pUnit.convertFrom(pValue, LengthEnum.um)),
											   COORD_COLUMNS);
		text.setCaretPosition(0);
		text.addFocusListener(this);
		return text;
	}

	private JPanel getGraphical(final Insets pInsets, final LengthEnum pUnit) {
		final JPanel graphical = new JPanel(new GridBagLayout());
		graphical.setBorder(BorderFactory.createEtchedBorder());

		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = pInsets;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.BOTH;

		gbc.gridwidth = 1;
		gbc.gridy = 0;
		gbc.gridx = 0;
		JLabel lbl = new JLabel(L.get("Name"), SwingConstants.RIGHT);
		lbl.setLabelFor(mTxtName);
		graphical.add(lbl, gbc);
		++gbc.gridx;
		// The name field spans two grid columns; the thickness field below uses one.
		gbc.gridwidth = 2;
		graphical.add(mTxtName, gbc);
		gbc.gridwidth = 1;

		++gbc.gridy;
		gbc.gridx = 0;
		lbl = new JLabel(L.get("Thickness, %s" , pUnit.toString()), SwingConstants.RIGHT);
		lbl.setLabelFor(mTxtThickness);
		graphical.add(lbl, gbc);
		++gbc.gridx;
		graphical.add(mTxtThickness, gbc);

		return graphical;
	}

	private JPanel getButtons() {
		final JPanel controls = new JPanel(new GridLayout());
		controls.add(mBtnOK);
		controls.add(mBtnRemove);
		controls.add(mBtnCancel);
		return controls;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final Object source = e.getSource();
		if (source == mBtnCancel) {
			mResult = CANCEL;
		}
		if (source == mBtnRemove) {
			mResult = DELETE;
		}
		if (source == mBtnOK) {
			// The name and parsed thickness are both read before set, so a bad number leaves the
			// plane untouched.
			try {
				final String name = mTxtName.getText();
				final float thickness = (float)LengthEnum.um
					.convertFrom(Float.parseFloat(mTxtThickness.getText()), mUnit);
				mPlane.set(name, thickness);
			} catch (final Exception pExc) {
				// On failure the method returns before hiding, so the dialog stays open for
				// another try.
				mResult = CANCEL;
				return;
			}
			mResult = OK;
		}
		setVisible(false);
		dispose();
	}

	@Override
	public void focusGained(final FocusEvent e) {
		// Selection is queued to run after the current focus event is handled, so each field's
		// text is all selected whenever it gains focus.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				((JTextField)e.getSource()).selectAll();
			}
		});
	}

	@Override
	public void focusLost(final FocusEvent e) {
	}

	/**
	 * Because the dialog is modal, setVisible does not return until it is hidden, so mResult
	 * already holds the outcome.
	 */
	int showDialog() {
		setVisible(true);
		return mResult;
	}
}
