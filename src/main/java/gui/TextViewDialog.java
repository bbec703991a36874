/*
 * A modal, always-on-top window that receives a computation's callbacks. Progress text goes to the
 * status label. The final text result fills the scrollable area and sets the status to Done. The
 * Parameters variant of publish is ignored, and OK hides and disposes the window.
 */
package gui;

import common.Parameters;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import resources.Img;
import resources.L;

import topologies.IResultCallback;

public final class TextViewDialog
		extends JDialog
		implements ActionListener, IResultCallback {
	private final JTextArea mText = new JTextArea();
	private final JButton mBtnOK = new JButton(L.get("OK"));
	/**
	 * A single space keeps the label at text height before the first status arrives.
	 */
	private final JLabel mLblStatus = new JLabel(" ");

	public TextViewDialog(JComponent parent) {
		setTitle(L.get("Result"));
		setIconImage(L.loadImage(Img.IcoApp_128));

		add(mLblStatus, BorderLayout.PAGE_START);
		add(new JScrollPane(mText), BorderLayout.CENTER);
		add(mBtnOK, BorderLayout.PAGE_END);

		mBtnOK.addActionListener(this);

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(true);
		setAlwaysOnTop(true);
		setPreferredSize(new Dimension(640, 480));
		pack();
		setLocationRelativeTo(parent);
		setResizable(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source == mBtnOK) {
			setVisible(false);
			dispose();
		}
	}

	@Override
	public void publish(Parameters parameters) {
	}

	@Override
	public void publish(final String text) {
		// Updates are posted to the event dispatch thread with invokeLater, so callers on any
		// thread can use these methods.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				mLblStatus.setText(L.get("Done"));
				mText.setText(text);
			}
		});
	}

	@Override
	public void progress(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				mLblStatus.setText(text);
			}
		});
	}
}
