/*
 * The main window starts with an ImpedanceCalculator in the center. Menu commands handled in
 * actionPerformed swap that single child for a GeometryEditor, either new or loaded from an .xsctn
 * file, or for a HelpViewer. Save and SaveAs go to whichever child is current. main installs a
 * default uncaught-exception handler that shows the stack trace through log and lets the user
 * choose to quit.
 */
package gui;

import common.XsctnIO;
import common.XsctnIO.Xsctn;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.lang.Thread.UncaughtExceptionHandler;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import resources.Img;
import resources.L;

public final class TheApp
		extends JFrame
		implements ActionListener, WindowListener {
	private static final String VERSION = "1.0";

	/**
	 *  error log
	 *
	 * @param t - Throwable to dump
	 */
	private static void log(Throwable t) {
		System.err.println(t.getMessage());
		t.printStackTrace();

        String newline = "\n";
		// The text area holds the throwable's toString followed by one indented line per stack
		// frame.
		JTextArea message = new JTextArea(t.toString());
		message.append(newline);
		message.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		StackTraceElement[] stack = t.getStackTrace();
		for(StackTraceElement s : stack) {
			message.append("    "); // indent
			message.append(s.toString());
			message.append(newline);
		}
		JScrollPane scroll = new JScrollPane(message);
		scroll.setPreferredSize(new Dimension(640, 320));
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JLabel(L.get("Error"), SwingConstants.CENTER), BorderLayout.PAGE_START);
		p.add(scroll, BorderLayout.CENTER);

		// Only No ends the program with status 1. Yes or closing the dialog returns YES_OPTION or
		// CLOSED_OPTION, and the application keeps running.
		if(JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(null, p, L.get("Error"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE)) {
			System.exit(1);
		}
	}

	/**
	 * Shows the loaded file's title at the right end of the menu bar. Only openXsctnFile sets it,
	 * so switching views leaves the last title in place.
	 */
	private JLabel mStructureName = new JLabel();
	/**
	 * Holds the directory of the last chosen file, used as the chooser's start folder on the next
	 * Open.
	 */
	private String mLastUsedPath = "";

	private TheApp() {
		setName(L.get("jMMTL"));
		setTitle(L.get("jMMTL"));
		setIconImage(L.loadImage(Img.IcoApp_128));
		// Swing applies EXIT_ON_CLOSE after the window listeners run, so closing the frame still
		// ends the application once windowClosing has called exit().
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		addWindowListener(this);
        // set global property to show mnemonics for Buttons
		UIManager.getDefaults().put("Button.showMnemonics", Boolean.TRUE);
        // setup menu
		JMenu[] app_menu = L.loadMenu("AppMenu", this, null, null);
		JMenuBar menu_bar = new JMenuBar();
		for(JMenu aMenu : app_menu)
			menu_bar.add(aMenu);
		// The glue pushes the structure-name label to the far right of the menu bar.
		menu_bar.add(Box.createHorizontalGlue());
		menu_bar.add(mStructureName);
		setJMenuBar(menu_bar);
        // setup content
		getContentPane().add(new ImpedanceCalculator(this), BorderLayout.CENTER);
        // setup window
        setPreferredSize(new Dimension(800, 600));
        setMinimumSize(new Dimension(800, 480));
        // pack sizes the frame before setLocationRelativeTo(null) centers it on screen. setVisible
        // comes last so the frame appears fully built.
        pack();
        setLocationRelativeTo(null);
		setResizable(true);
		setVisible(true);
	}

	/**
	 * Exit this application
	 */
	private void exit() {
		// Hides and disposes the frame. It is used by the Exit command and by windowClosing.
		setVisible(false);
		dispose();
	}

	//------------------------------------------------------------------------------------------------------------------
	// WindowListener
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void windowOpened(WindowEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		exit();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void windowClosed(WindowEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void windowIconified(WindowEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void windowActivated(WindowEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	//------------------------------------------------------------------------------------------------------------------
	// API
	//------------------------------------------------------------------------------------------------------------------

	public void showGeometryEditor(File file, Xsctn xsctn) {
		// Unlike openXsctnFile, this resets the title to the bare name and leaves the
		// structure-name label unchanged.
		setTitle(L.get("jMMTL"));

		// replace the content with a geometry editor for the given xsctn
		getContentPane().removeAll();
		GeometryEditor geometry = new GeometryEditor(this, file, xsctn);
		getContentPane().add(geometry, BorderLayout.CENTER);
		// The frame is already showing, so after swapping children the content pane must be
		// revalidated for layout and repainted to clear the old view.
		getContentPane().revalidate();
		getContentPane().repaint();
	}

	public void showStructures() {
		setTitle(L.get("jMMTL"));

		getContentPane().removeAll();
		getContentPane().add(new ImpedanceCalculator(this), BorderLayout.CENTER);
		getContentPane().revalidate();
		getContentPane().repaint();
	}

	//------------------------------------------------------------------------------------------------------------------
	// internals
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * open and import ".xsctn" file into a geometry editor
	 */
	private void openXsctnFile() {
		JFileChooser fc = new JFileChooser(mLastUsedPath);
		fc.setMultiSelectionEnabled(false);
		// Removing the accept-all filter leaves *.xsctn as the only filter, and single-file,
		// files-only mode means approval yields one file.
		fc.removeChoosableFileFilter(fc.getAcceptAllFileFilter());
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.addChoosableFileFilter(new FileNameExtensionFilter(L.get("TNT-MMTL File (*.xsctn)"), "xsctn"));

		if(fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();

			// remember directory
			mLastUsedPath = f.getParent();
			
			// The directory is stored before parsing, so a file that fails to load still sets the
			// next start folder. Try-with-resources closes the stream on both paths.
			try (FileInputStream fis = new FileInputStream(f)) {
				Xsctn xsctn = XsctnIO.parse(fis);
				setTitle(L.get("jMMTL") + " : " + f.getPath());
				mStructureName.setText(xsctn.mTitle);

				// The view is replaced only after parsing succeeds. On an exception the current
				// content stays and the message is shown.
				getContentPane().removeAll();
				GeometryEditor geometry = new GeometryEditor(this, f, xsctn);
				getContentPane().add(geometry, BorderLayout.CENTER);
				getContentPane().revalidate();
				getContentPane().repaint();
			} catch(Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), L.get("Error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	// overrides
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		// Commands are matched case-sensitively, and any command not listed here is ignored.
		switch(action)
		{
		case "New":
			setTitle(L.get("jMMTL"));

			// replace the content with a geometry editor for a new geometry
			getContentPane().removeAll();
			getContentPane().add(new GeometryEditor(this, null, null), BorderLayout.CENTER);
			getContentPane().revalidate();
			getContentPane().repaint();
			break;
		case "Open":
			openXsctnFile();
			break;
		case "Save":
			// save file for current widget
			{
				// Every view switch in this class leaves exactly one child, so index 0 is the
				// current view. A HelpViewer matches neither type, so Save does nothing there.
				Component component = getContentPane().getComponent(0);
				if(component instanceof GeometryEditor) {
					GeometryEditor geometry = (GeometryEditor)component;
					geometry.save();
				}
				if(component instanceof ImpedanceCalculator) {
					ImpedanceCalculator structures = (ImpedanceCalculator)component;
					structures.save();
				}
			}
			break;
		case "SaveAs":
			// save file for current widget
			{
				Component component = getContentPane().getComponent(0);
				if(component instanceof GeometryEditor) {
					GeometryEditor geometry = (GeometryEditor)component;
					geometry.saveAs();
				}
				if(component instanceof ImpedanceCalculator) {
					ImpedanceCalculator structures = (ImpedanceCalculator)component;
					structures.saveAs();
				}
				break;
			}
		case "Structures":
			showStructures();
			break;
		case "About":
			JOptionPane.showMessageDialog(this, new JLabel[] {
						new JLabel(L.get("jMMTL"), SwingConstants.CENTER),
						new JLabel(L.get("Version: %s", VERSION), SwingConstants.CENTER),
						new JLabel(L.get("TNT-MMTL v1.2.2 https://sourceforge.net/projects/mmtl"), SwingConstants.CENTER)
					}, L.get("About"), JOptionPane.INFORMATION_MESSAGE);
			break;
		case "Content":
			setTitle(L.get("jMMTL"));

			getContentPane().removeAll();
			getContentPane().add(new HelpViewer(), BorderLayout.CENTER);
			getContentPane().revalidate();
			getContentPane().repaint();
			break;
		case "Exit":
			exit();
			break;
		}
	}

	/**
	 * Application entry point
	 *
	 * @param args - arguments
	 */
	public static void main(String[] args) {
		// nothing to show without a display
		if(GraphicsEnvironment.isHeadless()) {
			return;
		}

		// set default language
		L.setLanguage("en");

		// The look and feel is set before any component exists. Text areas get a monospaced font
		// sized like text fields, and any failure here keeps the defaults.
		try {
			// set system look and feel
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			// get system monospaced font for text areas
			Font font = UIManager.getFont("TextField.font");
			font = new Font(Font.MONOSPACED, font.getStyle(), font.getSize());
			UIManager.getDefaults().put("TextArea.font", font);
		} catch(Exception e) {
			// ignore
		}

		// create application
		SwingUtilities.invokeLater(() -> {
			// The default handler covers every thread without its own handler and routes uncaught
			// exceptions to log.
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread t, Throwable e) {
					log(e);
				}
			});
			new TheApp();
		});
	}
}
