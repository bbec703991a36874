/*
 * Swing panel for picking a transmission-line cross-section topology, entering its dimensions in a
 * chosen length unit, and requesting an impedance calculation. The four family toggle buttons load
 * a topology array into the list and build the center form for its first entry. Picking an item in
 * the list rebuilds the form for that entry. mTopologyParameters is the shared model: getUserInput
 * copies the spinner values into it, converted to microns, before any save, edit or compute, and
 * publish copies it back into the spinners. The spinner arrays run parallel to that model's field
 * arrays, so index i of each spinner array matches field i.
 */
package gui;

import common.InputField;
import common.LengthEnum;
import common.OutputField;
import common.Parameters;
import common.XsctnIO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import resources.Img;
import resources.L;

import topologies.IResultCallback;
import topologies.Topologies;

public final class ImpedanceCalculator extends JComponent implements
	ActionListener, ListSelectionListener, FocusListener, IResultCallback {

	/**
	 * Draws each Parameters entry as its icon above its localized name. A single panel is reused
	 * for every cell, so each call overwrites the icon, the text and, in most cases, the border.
	 */
	private static final class MyCellRenderer extends DefaultListCellRenderer {
		private final JPanel mPanel;
		private final JLabel mIcon = new JLabel();
		private final JTextPane mText = new JTextPane();
		private MyCellRenderer() {
			mPanel = new JPanel(new BorderLayout());
			mIcon.setHorizontalAlignment(SwingConstants.CENTER);
			StyledDocument doc = mText.getStyledDocument();
			SimpleAttributeSet center = new SimpleAttributeSet();
			StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
			// Centering is applied once, to the document's paragraphs at construction.
			doc.setParagraphAttributes(0, doc.getLength(), center, false);
			mPanel.add(BorderLayout.CENTER, mIcon);
			mPanel.add(BorderLayout.PAGE_END, mText);
		}
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
				Parameters p = (Parameters)value;
				mIcon.setIcon(L.loadIcon(p.getIconId()));
				mText.setText(L.get(p.getNameId()));
				// A cell that is focused and selected gets a 2-pixel black frame plus padding, and
				// an unfocused cell gets padding only. A cell that is focused but not selected
				// keeps whatever border the shared panel had from the previous call.
				if (cellHasFocus) {
					if (isSelected) {
						mPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK, 2), new EmptyBorder(8, 4, 8, 4)));
					}
				} else {
					mPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(), new EmptyBorder(8, 4, 8, 4)));
				}
				mPanel.invalidate();
				return mPanel;
			}
		}

	/**
	 * These four buttons are kept mutually exclusive by setSelectedButton, not by a ButtonGroup.
	 */
	private final JToggleButton mBtnSingleEndedStructures = new JToggleButton(L.loadIcon(Img.SingleEndedStructures_48));
	private final JToggleButton mBtnDiffStructures = new JToggleButton(L.loadIcon(Img.DifferentialStructures_48));
	private final JToggleButton mBtnCoplanarSingleEndedStructures = new JToggleButton(L.loadIcon(Img.CoplanarSingleEndedStructures_48));
	private final JToggleButton mBtnCoplanarDifferentialStructures = new JToggleButton(L.loadIcon(Img.CoplanarDifferentialStructures_48));
	private final JButton mBtnEditStructure = new JButton(L.loadIcon(Img.EditStructure_48));
	private final JRadioButton mRbMicrons = new JRadioButton(L.get("microns"));
	private final JRadioButton mRbMillimeters = new JRadioButton(L.get("millimeters"));
	private final JRadioButton mRbMils = new JRadioButton(L.get("mils"));
	private final JRadioButton mRbInches = new JRadioButton(L.get("inches"));
	private final JLabel mLblStatus = new JLabel(" ");
	private final JList<Parameters> mListTopologies = new JList<>();
	private final JPanel mCenter = new JPanel(new BorderLayout());

	/**
	 * Display unit for size fields only; the values stored in the model stay in microns.
	 */
	private LengthEnum mUnit = LengthEnum.um;
	/**
	 * Topology currently shown. Its field objects are written by getUserInput and read back by
	 * publish.
	 */
	private Parameters mTopologyParameters;
	/**
	 * Rebuilt by rebuildCenterView, with one spinner per entry of getInputFields(), in the same
	 * order.
	 */
	private JSpinner[] mTextInputTopologyParameters;
	private JSpinner[] mTextOutputTopologyParameters;
	private final TheApp mTheApp;
	/**
	 * Target file for save. It stays null until a saveAs dialog is approved, and while it is null,
	 * save opens that dialog.
	 */
	private File mFile = null;

	public ImpedanceCalculator(TheApp app) {
		mTheApp = app;
		setLayout(new BorderLayout());
		mCenter.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		add(getTopPanel(), BorderLayout.PAGE_START);
		add(getLeftPanel(), BorderLayout.LINE_START);
		add(mCenter, BorderLayout.CENTER);
		mRbMicrons.addActionListener(this);
		mRbMillimeters.addActionListener(this);
		mRbMils.addActionListener(this);
		mRbInches.addActionListener(this);
		// setSelected fires no action event, so setUnit is not reached here, before any topology
		// has been loaded.
		mRbMicrons.setSelected(true);
		mBtnSingleEndedStructures.setToolTipText(L.get("Single-Ended Structures"));
		mBtnDiffStructures.setToolTipText(L.get("Differential Structures"));
		mBtnCoplanarSingleEndedStructures.setToolTipText(L.get("Coplanar Single-Ended Structures"));
		mBtnCoplanarDifferentialStructures.setToolTipText(L.get("Coplanar Differential Structures"));
		mBtnEditStructure.setToolTipText(L.get("Edit Structure"));
		mBtnSingleEndedStructures.addActionListener(this);
		mBtnDiffStructures.addActionListener(this);
		mBtnCoplanarSingleEndedStructures.addActionListener(this);
		mBtnCoplanarDifferentialStructures.addActionListener(this);
		mBtnEditStructure.addActionListener(this);
		// doClick runs actionPerformed, which loads the single-ended family and builds its form,
		// so the model and spinner arrays exist before any other handler reads them.
		mBtnSingleEndedStructures.doClick();
	}

	private JPanel getTopPanel() {
		JPanel panel = new JPanel();
		panel.add(mBtnSingleEndedStructures);
		panel.add(mBtnDiffStructures);
		panel.add(mBtnCoplanarSingleEndedStructures);
		panel.add(mBtnCoplanarDifferentialStructures);
		panel.add(new JSeparator(JSeparator.VERTICAL));
		panel.add(mBtnEditStructure);
		ButtonGroup group = new ButtonGroup();
		group.add(mRbMicrons);
		group.add(mRbMillimeters);
		group.add(mRbMils);
		group.add(mRbInches);
		JPanel units = new JPanel();
		units.setBorder(BorderFactory.createTitledBorder(L.get("Parameter Entry Units")));
		units.add(mRbMicrons);
		units.add(mRbMillimeters);
		units.add(mRbMils);
		units.add(mRbInches);
		panel.add(units);
		return panel;
	}

	private JComponent getLeftPanel() {
		mListTopologies.setCellRenderer(new MyCellRenderer());
		mListTopologies.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mListTopologies.addListSelectionListener(this);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(BorderLayout.CENTER, new JScrollPane(mListTopologies));
		return panel;
	}

	/**
	 * The spinner range is 0 to Integer.MAX_VALUE with a step of 0.1. For size fields the stored
	 * micron value is converted to mUnit, so 100 um shows as 0.1 when mUnit is mm.
	 */
	private JSpinner newSpinner(InputField in) {
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(in.mValue, 0, Integer.MAX_VALUE, 0.1));
		JFormattedTextField tf = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
		tf.setColumns(8);
		tf.setFormatterFactory(new CommmaDotFormatterFactory());
		// The focus listener selects the whole text when the field gains focus; see focusGained.
		tf.addFocusListener(this);
		double value = in.mValue;
		if (in instanceof InputField.SizeInputField)
			value = mUnit.convertFrom(in.mValue, LengthEnum.um);
		spinner.setValue(value);
		return spinner;
	}

	/**
	 * Builds one label-and-spinner row per input field, then a blank spacer row, then one row per
	 * output field. With three inputs, the inputs fill rows 0–2, the spacer takes row 3 and the
	 * outputs start at row 4.
	 */
	private void rebuildCenterView(Parameters parameters) {
		mTopologyParameters = parameters;
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2,2,2,2);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 1;
		InputField[] in_fields = parameters.getInputFields();
		mTextInputTopologyParameters = new JSpinner[in_fields.length];
		gbc.gridy = 0;
		for (int i = 0; i < in_fields.length; i++) {
			InputField field = in_fields[i];
			JSpinner spinner = newSpinner(in_fields[i]);
			mTextInputTopologyParameters[i] = spinner;
			JLabel lbl = new JLabel(L.get(field.mNameId), JLabel.RIGHT);
			lbl.setLabelFor(spinner);
			gbc.gridx = 0;
			panel.add(lbl, gbc);
			gbc.gridx++;
			panel.add(spinner, gbc);
			// This leaves gridx at 2 after the last input row, so the spacer label placed after
			// the loop lands in column 2.
			gbc.gridx++;
			gbc.gridy++;
		}
		panel.add(new JLabel(" "), gbc);
		gbc.gridy++;
		OutputField[] out_fields = parameters.getOutputFields();
		mTextOutputTopologyParameters = new JSpinner[out_fields.length];
		for (int i = 0; i < out_fields.length; i++) {
			OutputField field = out_fields[i];
			// Output spinners are limited to 0–1000. Their label shows mNameId unlocalized, and
			// the first row's button reuses that same string as its action command, which
			// actionPerformed matches.
			JSpinner spinner = new JSpinner(new SpinnerNumberModel(field.mValue, 0, 1000, 0.1));
			JFormattedTextField tf = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
			tf.setColumns(8);
			tf.setFormatterFactory(new CommmaDotFormatterFactory());
			mTextOutputTopologyParameters[i] = spinner;
			JLabel lbl = new JLabel(field.mNameId, JLabel.RIGHT);
			lbl.setLabelFor(spinner);
			gbc.gridx = 0;
			panel.add(lbl, gbc);
			gbc.gridx++;
			panel.add(spinner, gbc);
			if (i == 0) {
				gbc.gridx++;
				JButton button = new JButton(L.get("Calculate"));
				button.setActionCommand(field.mNameId);
				button.addActionListener(this);
				panel.add(button, gbc);
			}
			gbc.gridy++;
		}
		// The previous form is dropped, and revalidate lays out the new children.
		mCenter.removeAll();
		// Newlines in the localized name are turned into spaces for the single-line title, whose
		// font size is doubled.
		JLabel title = new JLabel(L.get(parameters.getNameId()).replace("\n", " "));
		title.setHorizontalAlignment(SwingConstants.CENTER);
		title.setFont(title.getFont().deriveFont(Font.BOLD, 2 * title.getFont().getSize()));
		mCenter.add(title, BorderLayout.PAGE_START);
		mCenter.add(new JLabel(parameters.getPicture()), BorderLayout.LINE_START);
		mCenter.add(panel, BorderLayout.CENTER);
		mCenter.add(mLblStatus, BorderLayout.PAGE_END);
		mCenter.revalidate();
	}

	/**
	 * The order matters: getUserInput must convert the displayed values with the old mUnit before
	 * mUnit changes. For example, 0.1 shown in mm is stored as 100 um, then shown as about 3.937
	 * after a switch to mils.
	 */
	private void setUnit(LengthEnum unit) {
		getUserInput();
		mUnit = unit;
		InputField[] fields = mTopologyParameters.getInputFields();
		for (int i = 0; i < fields.length; i++) {
			InputField field = fields[i];
			if (field instanceof InputField.SizeInputField) {
				mTextInputTopologyParameters[i].setValue(unit.convertFrom(field.mValue, LengthEnum.um));
			}
		}
	}

	/**
	 * Copies every spinner into the shared model. Size values are converted from mUnit to microns;
	 * other inputs and all outputs are copied as shown.
	 */
	private void getUserInput() {
		InputField[] in_fields = mTopologyParameters.getInputFields();
		for (int i = 0; i < in_fields.length; i++) {
			InputField field = in_fields[i];
			double value = (Double)mTextInputTopologyParameters[i].getValue();
			if (field instanceof InputField.SizeInputField) {
				value = LengthEnum.um.convertFrom(value, mUnit);
			}
			field.mValue = value;
		}
		OutputField[] out_fields = mTopologyParameters.getOutputFields();
		for (int i = 0; i < out_fields.length; i++) {
			OutputField field = out_fields[i];
			field.mValue = (Double)mTextOutputTopologyParameters[i].getValue();
		}
	}

	/**
	 * The chooser opens at mFile and suggests the topology name plus ".xsctn". If the chosen
	 * filter is an extension filter and the name lacks its extension, the filter's first extension
	 * is appended, so "board" becomes "board.xsctn".
	 */
	public void saveAs() {
		JFileChooser fc = new JFileChooser(mFile);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		FileNameExtensionFilter filter = new FileNameExtensionFilter(L.get("TNT-MMTL File (*.xsctn)"), "xsctn");
		fc.addChoosableFileFilter(filter);
		fc.setFileFilter(filter);
		fc.setSelectedFile(new File(mTopologyParameters.getName() + ".xsctn"));
		if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			mFile = fc.getSelectedFile();
			FileFilter file_filter = fc.getFileFilter();
			if ((file_filter instanceof FileNameExtensionFilter) && (!file_filter.accept(mFile))) {
				mFile = new File(mFile.getParent(), mFile.getName() + "." + (((FileNameExtensionFilter) file_filter).getExtensions()[0]));
			}
			save();
		}
	}

	/**
	 * Writes the current values as xsctn text. getUserInput runs first so the text reflects the
	 * spinners; if the file can't be opened, an error dialog is shown and mFile is kept.
	 */
	public void save() {
		if (null == mFile) {
			saveAs();
			return;
		}
		try (PrintStream s = new PrintStream(mFile)) {
			getUserInput();
			String xsctn = Topologies.toXsctn(mTopologyParameters);
			s.print(xsctn);
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(this, L.get("Can't save file: %s", mFile.getName()), L.get("Error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Selects only the given button and deselects the other three.
	 */
	private void setSelectedButton(JToggleButton btn) {
		mBtnSingleEndedStructures.setSelected(btn == mBtnSingleEndedStructures);
		mBtnDiffStructures.setSelected(btn == mBtnDiffStructures);
		mBtnCoplanarSingleEndedStructures.setSelected(btn == mBtnCoplanarSingleEndedStructures);
		mBtnCoplanarDifferentialStructures.setSelected(btn == mBtnCoplanarDifferentialStructures);
	}

	/**
	 * Dispatches on the event source. Each family button replaces the list data and shows that
	 * family's first topology.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		Object src = e.getSource();
		if (src == mBtnSingleEndedStructures) {
			setSelectedButton(mBtnSingleEndedStructures);
			Parameters[] topologies = Topologies.OneConductors;
			mListTopologies.setListData(topologies);
			rebuildCenterView(topologies[0]);
			return;
		}
		if (src == mBtnDiffStructures) {
			setSelectedButton(mBtnDiffStructures);
			Parameters[] topologies = Topologies.TwoConductors;
			mListTopologies.setListData(topologies);
			rebuildCenterView(topologies[0]);
			return;
		}
		if (src == mBtnCoplanarSingleEndedStructures) {
			setSelectedButton(mBtnCoplanarSingleEndedStructures);
			Parameters[] topologies = Topologies.CoplanarOneConductors;
			mListTopologies.setListData(topologies);
			rebuildCenterView(topologies[0]);
			return;
		}
		if (src == mBtnCoplanarDifferentialStructures) {
			setSelectedButton(mBtnCoplanarDifferentialStructures);
			Parameters[] topologies = Topologies.CoplanarTwoConductors;
			mListTopologies.setListData(topologies);
			rebuildCenterView(topologies[0]);
			return;
		}
		// Serializes the current values to xsctn and parses that text back into the geometry
		// editor's model, passing mFile along. Any failure is rethrown unchecked.
		if (src == mBtnEditStructure) {
			getUserInput();
			try {
				mTheApp.showGeometryEditor(mFile, XsctnIO.parse(new ByteArrayInputStream(Topologies.toXsctn(mTopologyParameters).getBytes(StandardCharsets.UTF_8))));
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			return;
		}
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
		// Only Calculate buttons reach this point. compute receives this object as its callback,
		// so results come back through progress and publish.
		if (src instanceof JButton) {
			switch (((JButton)src).getActionCommand()) {
				case "Impedance, Z0":
				case "Impedance, Zdiff":
					getUserInput();
					Topologies.compute(mTopologyParameters, this);
					return;
			}
		}
	}

	/**
	 * Intermediate adjusting events are skipped, and nothing happens when no item is selected.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}
		Parameters item = mListTopologies.getSelectedValue();
		if (item != null) {
			rebuildCenterView(item);
		}
	}

	/**
	 * Selection is deferred with invokeLater so that it runs after the current focus event has
	 * been handled.
	 */
	@Override
	public void focusGained(final FocusEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				((JTextField) e.getSource()).selectAll();
			}
		});
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

	/**
	 * Shows computation progress text in the status label on the event thread.
	 */
	@Override
	public void progress(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				mLblStatus.setText(text);
			}
		});
	}

	/**
	 * Ignores its argument and reads mTopologyParameters instead, so results must already be
	 * written into that object. Size inputs are converted to mUnit before they are shown.
	 */
	@Override
	public void publish(final Parameters parameters) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				mLblStatus.setText(L.get("Done"));
				InputField[] in_fields = mTopologyParameters.getInputFields();
				for (int i = 0; i < in_fields.length; i++) {
					InputField field = in_fields[i];
					double value = field.mValue;
					if (field instanceof InputField.SizeInputField) {
						value = mUnit.convertFrom(field.mValue, LengthEnum.um);
					}
					mTextInputTopologyParameters[i].setValue(value);
				}
				OutputField[] out_fields = mTopologyParameters.getOutputFields();
				for (int i = 0; i < out_fields.length; i++) {
					OutputField field = out_fields[i];
					mTextOutputTopologyParameters[i].setValue(field.mValue);
				}
			}
		});
	}

	/**
	 * Text results are not displayed by this panel.
	 */
	@Override
	public void publish(final String text) {
	}

}
