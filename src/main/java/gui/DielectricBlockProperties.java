/*
 * Modal Swing editor for one DielectricBlock. The constructor copies the block's name, material
 * values, size and offsets into text fields, with lengths shown in the caller's unit, and lays
 * them out above OK, Remove and Cancel buttons. The caller then calls showDialog, which blocks
 * until a button, Escape or the window's close box hides the dialog, and returns OK, DELETE or
 * CANCEL. Only a successful OK writes back into the block: actionPerformed parses every field,
 * converts lengths back to micrometres and passes them all to the block's set method in one call.
 * Remove and Cancel leave the block untouched, so the returned code is the only sign of a removal.
 */
package gui;

import common.LengthEnum;

import geometry.DielectricBlock;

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
import javax.swing.SwingUtilities;
import javax.swing.SwingConstants;

import resources.L;

final class DielectricBlockProperties extends JDialog implements ActionListener, FocusListener {

    /**
     * Result codes that showDialog returns.
     */
    static final int OK = 0;
    static final int DELETE = 1;
    static final int CANCEL = -1;
    private static final int COORD_COLUMNS = 12;

    private final JTextField mTxtName;

    private final JTextField mTxtPermittivity;
    private final JTextField mTxtPermeability;
    private final JTextField mTxtLossTangent;

    private final JTextField mTxtWidth;
    private final JTextField mTxtHeight;
    private final JTextField mTxtOffX;
    private final JTextField mTxtOffY;

    private final JButton mBtnOK = new JButton(L.get("OK"));
    private final JButton mBtnRemove = new JButton(L.get("Remove"));
    private final JButton mBtnCancel = new JButton(L.get("Cancel"));
    /**
     * With the fraction limit raised to six digits below, "0.#" prints whole numbers without a
     * decimal point and drops trailing zeros. For example, 3.0f becomes "3", and 4.4f, widened to
     * 4.400000095..., becomes "4.4".
     */
    private final DecimalFormat mFormatter = new DecimalFormat("0.#");

    private final DielectricBlock mBlock;
    private LengthEnum mUnit;
    /**
     * Starts as CANCEL and changes only in actionPerformed. Every change there either closes the
     * dialog or is set back to CANCEL, so Escape or the close box returns CANCEL.
     */
    private int mResult = CANCEL;

    DielectricBlockProperties(JComponent parent, DielectricBlock block, LengthEnum unit) {
        mBlock = block;
        mUnit = unit;
        // US symbols force '.' as the decimal separator, which is what Float.parseFloat reads back
        // on OK. A comma separator from another default locale would make every OK fail to parse.
        mFormatter.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
        mFormatter.setMaximumFractionDigits(6);

        mTxtName = new JTextField(block.getName(), COORD_COLUMNS);
        mTxtPermittivity = new JTextField(mFormatter.format(block.getPermittivity()), COORD_COLUMNS);
        mTxtPermittivity.addFocusListener(this);
        mTxtPermeability = new JTextField(mFormatter.format(block.getPermeability()), COORD_COLUMNS);
        // Permeability, loss tangent and Offset Y are read-only here, but OK still parses them and
        // hands them to set. Their values therefore round-trip through the six-digit formatting.
        mTxtPermeability.setEditable(false);
        mTxtPermeability.addFocusListener(this);
        mTxtLossTangent = new JTextField(mFormatter.format(block.getLossTangent()), COORD_COLUMNS);
        mTxtLossTangent.setEditable(false);
        mTxtLossTangent.addFocusListener(this);

        mTxtWidth = newSizeText(block.getWidth(), unit);
        mTxtHeight = newSizeText(block.getHeight(), unit);
        mTxtOffX = newSizeText(block.getOffsetX(), unit);
        mTxtOffY = newSizeText(block.getOffsetY(), unit);
        mTxtOffY.setEditable(false);

        mBtnOK.addActionListener(this);
        mBtnRemove.addActionListener(this);
        mBtnCancel.addActionListener(this);
        // Escape closes the dialog without changes
        AbstractAction escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                setVisible(false);
                dispose();
            }
        };
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
        rootPane.getActionMap().put("ESCAPE", escapeAction);
        // Pressing Enter in any field fires OK and takes the same parse-and-save path.
        rootPane.setDefaultButton(mBtnOK);

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));
        Insets insets = new Insets(2, 2, 2, 2);
        add(getGraphical(insets, unit));
        add(getButtons());

        setTitle(L.get("Rectangle Conductor"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Being modal makes setVisible(true) in showDialog block until the dialog is hidden, so
        // showDialog reads mResult only after the user has finished.
        setModal(true);
        pack();
        setLocationRelativeTo(parent);
        setResizable(false);
    }

    // Shows a length stored in micrometres in the given unit
    private JTextField newSizeText(float value, LengthEnum unit) {
        // Putting the caret at 0 keeps the start of a long number visible in the 12-column field.
        JTextField text = new JTextField(mFormatter.format(unit.convertFrom(value, LengthEnum.um)), COORD_COLUMNS);
        text.setCaretPosition(0);
        text.addFocusListener(this);
        return text;
    }

    /**
     * Builds a four-column grid. The name spans columns 1 and 2. Later rows pair permittivity with
     * permeability, put loss tangent alone, then pair width with height and offset X with offset
     * Y. The length labels include the unit's name.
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
        gbc.gridwidth = 2;
        graphical.add(mTxtName, gbc);

        // Back to one column; otherwise every later field would also span two cells.
        gbc.gridwidth = 1;
        gbc.gridy++;

        gbc.gridx = 0;
        lbl = new JLabel(L.get("Permittivity, \u03B5r"), SwingConstants.RIGHT);
        lbl.setLabelFor(mTxtPermittivity);
        graphical.add(lbl, gbc);
        gbc.gridx++;
        graphical.add(mTxtPermittivity, gbc);

        lbl = new JLabel(L.get("Permeability, \u00B5r"), SwingConstants.RIGHT);
        lbl.setLabelFor(mTxtPermeability);
        gbc.gridx++;
        graphical.add(lbl, gbc);
        gbc.gridx++;
        graphical.add(mTxtPermeability, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        lbl = new JLabel(L.get("LossTangent"), SwingConstants.RIGHT);
        lbl.setLabelFor(mTxtLossTangent);
        graphical.add(lbl, gbc);
        gbc.gridx++;
        graphical.add(mTxtLossTangent, gbc);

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

        return graphical;
    }

    private JPanel getButtons() {
        JPanel controls = new JPanel(new GridLayout());
        controls.add(mBtnOK);
        controls.add(mBtnRemove);
        controls.add(mBtnCancel);
        return controls;
    }

    /**
     * Cancel and Remove only set the code and close. OK parses all seven numeric fields before
     * calling set, so one bad entry leaves the block unchanged. The catch then stores CANCEL and
     * returns without closing, leaving the dialog open for the user to correct the entry.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == mBtnCancel) {
            mResult = CANCEL;
        }
        if (source == mBtnRemove) {
            mResult = DELETE;
        }
        if (source == mBtnOK) {
            try {
                String name = mTxtName.getText();

                float permittivity = Float.parseFloat(mTxtPermittivity.getText());
                float permeability = Float.parseFloat(mTxtPermeability.getText());
                float tan_d = Float.parseFloat(mTxtLossTangent.getText());

                // Converts the typed number from the dialog's unit back to micrometres, with the
                // arguments in the reverse order of newSizeText, then narrows the result to float.
                float width = (float)LengthEnum.um.convertFrom(Float.parseFloat(mTxtWidth.getText()), mUnit);
                float height = (float)LengthEnum.um.convertFrom(Float.parseFloat(mTxtHeight.getText()), mUnit);
                float x_offset = (float)LengthEnum.um.convertFrom(Float.parseFloat(mTxtOffX.getText()), mUnit);
                float y_offset = (float)LengthEnum.um.convertFrom(Float.parseFloat(mTxtOffY.getText()), mUnit);

                mBlock.set(name, permittivity, permeability, tan_d, width, height, x_offset, y_offset);
            } catch (Exception exc) {
                mResult = CANCEL;
                return;
            }
            mResult = OK;
        }
        // Reached after Cancel, Remove or a successful OK; hiding the modal dialog lets showDialog
        // return.
        setVisible(false);
        dispose();
    }

    /**
     * Selects a field's whole text when it gains focus, so typing replaces the old value.
     * invokeLater defers the selection until after the current focus event has been handled.
     */
    public void focusGained(final FocusEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((JTextField)e.getSource()).selectAll();
            }
        });
    }

    /**
     * Required by FocusListener; nothing happens on focus loss.
     */
    public void focusLost(FocusEvent e) {
    }

    int showDialog() {
        setVisible(true);
        return mResult;
    }
}
