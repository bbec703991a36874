/*
 * Drives the whole program through its windows from the test thread: menus, the structures
 * calculator, the geometry editor, files, help and the error report. Every read or change of Swing
 * state goes through onEdt, and every wait polls through waitFor. Clicks that may open a modal
 * dialog are queued with invokeLater, so the test thread stays free to find that dialog. All tests
 * share one frame started in start and run in their declared order, since later ones rely on
 * screens and elements that earlier ones left; the last one closes the program.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import common.XsctnIO;

import geometry.GeometryElement;
import geometry.TrapezoidConductors;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of the program, run through its windows as a user runs them (needs a display, e.g. Xvfb) */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TheAppTest {
	/**
	 * The one program frame, found once main has shown it.
	 */
	private static TheApp sApp;

	/**
	 * JUnit creates and deletes this folder; the files that are saved and opened live there.
	 */
	@TempDir
	static Path sDir;

	/**
	 * A task that may throw, so lambdas reading Swing state can run on the event thread.
	 */
	private interface Probe<T> {
		T get() throws Exception;
	}

	/**
	 * On the event thread the probe runs at once, since invokeAndWait may not be called from it;
	 * from any other thread it runs there while the caller waits.
	 */
	private static <T> T onEdt(Probe<T> probe) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return probe.get();
		}
		// The Runnable cannot throw a checked exception, so the value and any failure are kept
		// here and the failure is rethrown on the calling thread.
		AtomicReference<T> value = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				value.set(probe.get());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return value.get();
	}

	/** the probe's value once it is neither null nor false */
	private static <T> T waitFor(Probe<T> probe) throws Exception {
		// Polls on the event thread every 50 ms for up to 30 s; a probe that throws ends the wait
		// with that exception.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			T value = onEdt(probe);
			// Null and false mean not yet; any other value, true included, is returned, so a probe
			// can yield the component it found.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop.
				fail("timed out");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Walks the children depth first, in their order, and keeps matches nested inside matches;
	 * popup menu items are not children, which is why menu code asks each JMenu for its menu
	 * components.
	 */
	private static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container)c, type));
			}
		}
		return found;
	}

	/**
	 * Returns the first match, or null so that waitFor keeps polling; callers run it on the event
	 * thread.
	 */
	private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
		for (T c : all(root, type)) {
			if (match.test(c)) {
				return c;
			}
		}
		return null;
	}

	/** click a button by its text or tool tip; later, since it may open a modal dialog */
	private static void press(Container root, String name) throws Exception {
		// Only showing buttons count, so a button with the same name on a hidden screen is never
		// clicked; name may match either the text or the tool tip.
		AbstractButton button = waitFor(() -> find(root, AbstractButton.class,
				b -> b.isShowing() && (name.equals(b.getText()) || name.equals(b.getToolTipText()))));
		// doClick runs later on the event thread, so a modal dialog it opens does not block this
		// thread.
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Finds the item with this action command across every menu of the bar, then clicks it later
	 * for the same reason as press.
	 */
	private static void menu(String command) throws Exception {
		JMenuItem item = onEdt(() -> {
			for (JMenu menu : all(sApp.getJMenuBar(), JMenu.class)) {
				for (Component c : menu.getMenuComponents()) {
					if (c instanceof JMenuItem && command.equals(((JMenuItem)c).getActionCommand())) {
						return (JMenuItem)c;
					}
				}
			}
			return null;
		});
		SwingUtilities.invokeLater(item::doClick);
	}

	/** the showing dialog that holds a component of the given type */
	private static JDialog dialog(Class<? extends Component> holding) throws Exception {
		// Several dialogs may be showing; the component type tells them apart, such as a file
		// chooser, a properties dialog with text fields or a report with a text area.
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !all((JDialog)w, holding).isEmpty()) {
					return (JDialog)w;
				}
			}
			return null;
		});
	}

	/**
	 * The program shows one screen as the first child of the content pane; this waits until that
	 * child is of the type and returns it.
	 */
	private static <T> T content(Class<T> type) throws Exception {
		return type.cast(waitFor(() -> type.isInstance(sApp.getContentPane().getComponent(0)) ? sApp.getContentPane().getComponent(0) : null));
	}

	private static int rows(JTable table) throws Exception {
		return onEdt(table::getRowCount);
	}

	/**
	 * Parses a file the program wrote, closing the stream afterwards.
	 */
	private static XsctnIO.Xsctn read(File file) throws Exception {
		try (FileInputStream in = new FileInputStream(file)) {
			return XsctnIO.parse(in);
		}
	}

	/** pick a file in the file chooser that the program opened */
	private static void choose(File file) throws Exception {
		// The chooser is found inside the modal dialog that shows it; selection and approval run
		// later on the event thread, since approving closes that dialog.
		JFileChooser chooser = all(dialog(JFileChooser.class), JFileChooser.class).get(0);
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/**
	 * Paints the component at its present size into an image on the event thread, so that drawings
	 * can be compared pixel by pixel.
	 */
	private static BufferedImage paint(JComponent view) throws Exception {
		return onEdt(() -> {
			BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
			view.paint(image.getGraphics());
			return image;
		});
	}

	/**
	 * True only if all pixel values, read row by row, match.
	 */
	private static boolean same(BufferedImage a, BufferedImage b) {
		return Arrays.equals(a.getRGB(0, 0, a.getWidth(), a.getHeight(), null, 0, a.getWidth()),
				b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth()));
	}

	@BeforeAll
	static void start() throws Exception {
		// A failed assumption in BeforeAll skips every test of the class, so without a display
		// they are skipped, not failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// The frame is then searched for among all frames until one of this class shows.
		TheApp.main(new String[0]);
		sApp = waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof TheApp && f.isShowing()) {
					return (TheApp)f;
				}
			}
			return null;
		});
	}

	/**
	 * Disposes any dialog left open, for example by a failed test, so none blocks or confuses the
	 * next test's dialog search.
	 */
	@AfterEach
	void closeDialogs() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					w.dispose();
				}
			}
			return null;
		});
	}

	@Test
	@Order(1)
	void startShowsTheMenusAndTheStructuresScreen() throws Exception {
		// Each menu's text is followed by the action commands of its items; separators and other
		// components that are not items are skipped.
		List<String> commands = onEdt(() -> {
			List<String> list = new ArrayList<>();
			for (JMenu menu : all(sApp.getJMenuBar(), JMenu.class)) {
				list.add(menu.getText());
				for (Component c : menu.getMenuComponents()) {
					if (c instanceof JMenuItem) {
						list.add(((JMenuItem)c).getActionCommand());
					}
				}
			}
			return list;
		});
		assertEquals(Arrays.asList("File", "New", "Open", "Save", "SaveAs", "Structures", "Exit", "Help", "Content", "About"), commands);
		// At start the structures calculator is the screen.
		content(ImpedanceCalculator.class);
	}

	@Test
	@Order(2)
	void topologyGroupsListsAndEntryUnits() throws Exception {
		menu("Structures");
		ImpedanceCalculator calculator = content(ImpedanceCalculator.class);
		JList<?> list = onEdt(() -> find(calculator, JList.class, l -> true));
		String[] groups = {"Single-Ended Structures", "Differential Structures", "Coplanar Single-Ended Structures", "Coplanar Differential Structures"};
		// Each group button refills the one list with that many structures, and the wait holds
		// until the size matches.
		int[] sizes = {12, 14, 10, 10};
		for (int i = 0; i < groups.length; i++) {
			press(calculator, groups[i]);
			int size = sizes[i];
			waitFor(() -> list.getModel().getSize() == size);
		}
		press(calculator, "Differential Structures");
		waitFor(() -> list.getModel().getSize() == 14);
		onEdt(() -> {
			// Index 4 of the differential list is the structure whose title then shows in a label.
			list.setSelectedIndex(4);
			return null;
		});
		waitFor(() -> find(calculator, JLabel.class, l -> "Edge-Coupled Embedded Microstrip 1B2A".equals(l.getText())));

		// H1 is 100 microns; a value typed in one unit is kept in the next
		JSpinner h1 = onEdt(() -> find(calculator, JSpinner.class, s -> true));
		// H1 is the first spinner; in mils 100 microns reads as 100/25.4 ≈ 3.937.
		press(calculator, "mils");
		waitFor(() -> Math.abs((Double)h1.getValue() - 100 / 25.4) < 1e-9);
		onEdt(() -> {
			// 5 mils is 0.127 mm, and the 0.1 mm typed next is back to 100 microns, so each change
			// of unit converts the value just typed.
			h1.setValue(5.0);
			return null;
		});
		press(calculator, "millimeters");
		waitFor(() -> Math.abs((Double)h1.getValue() - 0.127) < 1e-9);
		onEdt(() -> {
			h1.setValue(0.1);
			return null;
		});
		press(calculator, "microns");
		waitFor(() -> Math.abs((Double)h1.getValue() - 100) < 1e-9);
	}

	@Test
	@Order(3)
	void calculateFillsTheImpedancesAndSaveWritesTheTopology() throws Exception {
		menu("Structures");
		ImpedanceCalculator calculator = content(ImpedanceCalculator.class);
		press(calculator, "Calculate");
		// The last spinner of the single-ended screen holds the impedance, which becomes positive
		// once the calculation ends.
		JSpinner z0 = onEdt(() -> {
			List<JSpinner> spinners = all(calculator, JSpinner.class);
			return spinners.get(spinners.size() - 1);
		});
		waitFor(() -> (Double)z0.getValue() > 0);
		assertEquals(74.6, (Double)onEdt(z0::getValue), 1.5);

		press(calculator, "Differential Structures");
		// The differential screen has 10 spinners, and the last four are outputs.
		waitFor(() -> all(calculator, JSpinner.class).size() == 10);
		press(calculator, "Calculate");
		List<JSpinner> out = onEdt(() -> all(calculator, JSpinner.class).subList(6, 10));
		waitFor(() -> (Double)out.get(3).getValue() > 0);
		double[] z = onEdt(() -> new double[] {(Double)out.get(0).getValue(), (Double)out.get(1).getValue(),
				(Double)out.get(2).getValue(), (Double)out.get(3).getValue()});
		// The checks fix the output order as differential, common, odd and even impedance, with
		// Zdiff = 2·Zodd, Zcommon = Zeven / 2 and odd below even.
		assertEquals(2 * z[2], z[0], 1e-3, "Zdiff");
		assertEquals(0.5 * z[3], z[1], 1e-3, "Zcommon");
		assertTrue(z[2] > 20 && z[2] < z[3]);

		File file = sDir.resolve("pair.xsctn").toFile();
		// Save As asks for the file in a chooser; the write may end after choose returns, so the
		// wait holds until the file is not empty.
		menu("SaveAs");
		choose(file);
		waitFor(() -> file.length() > 0);
		XsctnIO.Xsctn xsctn = read(file);
		// The saved differential topology holds three elements, and the third is the trace pair.
		assertEquals(3, xsctn.mElements.size());
		TrapezoidConductors traces = (TrapezoidConductors)xsctn.mElements.get(2);
		assertEquals(2, traces.getNumber());
		assertEquals(170 + 200, traces.getPitch(), 1e-3);
	}

	@Test
	@Order(4)
	void editStructureOpensTheEditorWhereExecuteReports() throws Exception {
		menu("Structures");
		ImpedanceCalculator calculator = content(ImpedanceCalculator.class);
		// Edit Structure opens the geometry editor with the calculator's structure, and the first
		// column of its table names the elements.
		press(calculator, "Edit Structure");
		GeometryEditor editor = content(GeometryEditor.class);
		JTable table = onEdt(() -> find(editor, JTable.class, t -> true));
		assertEquals("[TC1, D1, Gnd1]", onEdt(() -> Arrays.toString(new Object[] {table.getValueAt(0, 0), table.getValueAt(1, 0), table.getValueAt(2, 0)})));

		// Execute reports in a dialog with a text area; the wait holds until the Rdc line appears,
		// then the report must start with the impedance of TC1 near the 74.6 found above.
		press(editor, "Execute");
		JDialog report = dialog(JTextArea.class);
		JTextArea text = all(report, JTextArea.class).get(0);
		waitFor(() -> text.getText().contains("Rdc"));
		assertTrue(onEdt(text::getText).startsWith("\nCharacteristic Impedance (Ohms):\nFor Signal Line ::TC1 = 74."));
		press(report, "OK");
		waitFor(() -> !report.isShowing());

		// The editor's Structures button leads back to the calculator.
		press(editor, "Structures");
		content(ImpedanceCalculator.class);
	}

	@Test
	@Order(5)
	void newGeometryTakesEveryElementAndExecutesWithoutSignalAsError() throws Exception {
		// A new geometry starts with two rows and no signal conductor, so Execute reports the
		// calculation error.
		menu("New");
		GeometryEditor editor = content(GeometryEditor.class);
		JTable table = onEdt(() -> find(editor, JTable.class, t -> true));
		assertEquals(2, rows(table));

		press(editor, "Execute");
		JDialog report = dialog(JTextArea.class);
		waitFor(() -> all(report, JTextArea.class).get(0).getText().equals("Quasi-static parameters calculation error"));
		press(report, "OK");
		waitFor(() -> !report.isShowing());

		// Each tool opens a properties dialog, and OK adds one row, so after tool i the table
		// holds 3 + i rows.
		String[] tools = {"New Dielectric Block", "New Dielectric Layer", "New Trapezoid Conductors", "New Circular Conductors",
				"New Ground Plane", "New Rectangle Conductors"};
		for (int i = 0; i < tools.length; i++) {
			press(editor, tools[i]);
			JDialog properties = dialog(JTextField.class);
			// Only the last tool, rectangle conductors, gets the invalid width.
			if (i == tools.length - 1) {
				// a letter in a number field keeps the dialog open
				JTextField width = onEdt(() -> find(properties, JTextField.class, t -> "200".equals(t.getText())));
				onEdt(() -> {
					width.setText("2o0");
					return null;
				});
				press(properties, "OK");
				// The pause gives a wrongly accepted dialog time to close before the check that it
				// still shows.
				Thread.sleep(300);
				assertTrue(onEdt(properties::isShowing));
				onEdt(() -> {
					width.setText("200");
					return null;
				});
			}
			press(properties, "OK");
			int expected = 3 + i;
			waitFor(() -> table.getRowCount() == expected);
		}
		// The rectangle conductors, added last, are at the top, so new elements go to row 0.
		assertEquals("RectangleConductors1", onEdt(() -> table.getValueAt(0, 0).toString()));
	}

	@Test
	@Order(6)
	void elementsAreEditedRemovedAndReorderedAndTheViewZooms() throws Exception {
		GeometryEditor editor = content(GeometryEditor.class);
		JTable table = onEdt(() -> find(editor, JTable.class, t -> true));
		// Runs after the previous test and works on the editor it left.
		int before = rows(table);

		// double-click a row: remove the rectangle conductors
		SwingUtilities.invokeLater(() -> {
			// A mouse event with click count 2 is sent to the first cell; it is queued because the
			// dialog it opens would block this thread.
			table.setRowSelectionInterval(0, 0);
			Rectangle cell = table.getCellRect(0, 0, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1));
		});
		press(dialog(JTextField.class), "Remove");
		waitFor(() -> table.getRowCount() == before - 1);
		// With the rectangle conductors gone, the ground plane added before them is at the top.
		assertEquals("GroundPlane2", onEdt(() -> table.getValueAt(0, 0).toString()));

		// double-click the drawing on a dielectric layer: rename what it picks
		GeometryView view = onEdt(() -> find(editor, GeometryView.class, v -> true));
		// Scans the drawing every 2 pixels for the dielectric fill colour, comparing only the RGB
		// bits, and aims 2 pixels right and down from the first hit.
		BufferedImage image = paint(view);
		Point layer = null;
		for (int y = 0; y < image.getHeight() && layer == null; y += 2) {
			for (int x = 0; x < image.getWidth() && layer == null; x += 2) {
				if ((image.getRGB(x, y) & 0xffffff) == (GeometryElement.DIELECTRIC_FILL_COLOR.getRGB() & 0xffffff)) {
					layer = new Point(x + 2, y + 2);
				}
			}
		}
		Point at = layer;
		SwingUtilities.invokeLater(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, at.x, at.y, 2, false, MouseEvent.BUTTON1)));
		// The click on the layer opens its properties, and the first text field is its name.
		JDialog properties = dialog(JTextField.class);
		JTextField name = onEdt(() -> find(properties, JTextField.class, t -> true));
		onEdt(() -> {
			name.setText("Renamed");
			return null;
		});
		press(properties, "OK");
		waitFor(() -> {
			for (int i = 0; i < table.getRowCount(); i++) {
				if ("Renamed".equals(table.getValueAt(i, 0).toString())) {
					return true;
				}
			}
			return false;
		});

		// drag the top row below the next one as a user does: press on the row where it shows, wait for the
		// row to be marked, move until the table marks the drop place, then release
		Object top = onEdt(() -> table.getValueAt(0, 0));
		Point from = onEdt(() -> {
			// with no window manager, about one start in five the frame keeps reporting (0, 0) while it stands
			// where the program placed it; placing it there again makes its screen position true
			sApp.setLocationRelativeTo(null);
			// Robot works in screen coordinates, so the cell's place is added to the table's place
			// on screen, 20 pixels in and half a row down.
			Point p = table.getLocationOnScreen();
			Rectangle cell = table.getCellRect(0, 0, true);
			return new Point(p.x + cell.x + 20, p.y + cell.y + cell.height / 2);
		});
		int row_height = onEdt(table::getRowHeight);
		Robot robot = new Robot();
		// The robot sleeps 30 ms after each event it makes, so the event thread can follow the
		// moves.
		robot.setAutoDelay(30);
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		waitFor(() -> table.getSelectedRow() == 0);
		// Moves down in 4 pixel steps to just under two rows, so the drag starts gradually and
		// ends over the second row below.
		for (int dy = 0; dy <= 2 * row_height - 2; dy += 4) {
			robot.mouseMove(from.x, from.y + dy);
		}
		// Release happens only once the table marks row 2 as the drop place; the moved element
		// must then be the very same object at row 1.
		waitFor(() -> table.getDropLocation() != null && table.getDropLocation().getRow() == 2);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		waitFor(() -> table.getValueAt(1, 0) == top);

		// zoom all, zoom in, pan, zoom all, zoom out
		press(editor, "Zoom All");
		// Zoom All may leave the picture unchanged, so there is nothing to wait for; a fixed pause
		// lets it settle before the reference picture is taken.
		Thread.sleep(300);
		BufferedImage fitted = paint(view);
		press(editor, "Zoom In");
		waitFor(() -> !same(fitted, paint(view)));
		BufferedImage zoomed = paint(view);
		onEdt(() -> {
			// A press at (50, 50) and a drag with button 1 held to (90, 70), sent on the event
			// thread, must change the zoomed picture straight away.
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 50, 50, 1, false, MouseEvent.BUTTON1));
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 90, 70, 1, false));
			return null;
		});
		assertFalse(same(zoomed, paint(view)));
		press(editor, "Zoom All");
		// Zoom All must give back exactly the fitted picture after the zoom and the pan.
		waitFor(() -> same(fitted, paint(view)));
		press(editor, "Zoom Out");
		waitFor(() -> !same(fitted, paint(view)));
	}

	@Test
	@Order(7)
	void openedGeometryIsSavedInItsFileWithTheEditorSettings() throws Exception {
		File file = sDir.resolve("block.xsctn").toFile();
		// A geometry with a ground plane, a layer, a block and conductors, in microns with 50
		// segments each.
		Files.writeString(file.toPath(), "set ::Stackup::couplingLength 0.05\nset ::Stackup::riseTime 25ps\n"
				+ "set ::Stackup::defaultLengthUnits \"microns\"\nset CSEG 50\nset DSEG 50\nGroundPlane g\n"
				+ "DielectricLayer d \\\n -thickness 200 \\\n -permittivity 4\n"
				+ "RectangleDielectric b \\\n -permittivity 3 \\\n -width 400 \\\n -height 50 \\\n -xOffset -100 \\\n -yOffset 10\n"
				+ "RectangleConductors s \\\n -width 200 \\\n -height 35 \\\n -xOffset 0 \\\n -yOffset 0\n");
		menu("Open");
		choose(file);
		GeometryEditor editor = content(GeometryEditor.class);
		JTable table = onEdt(() -> find(editor, JTable.class, t -> true));
		assertEquals(4, rows(table));

		press(editor, "mils");
		// In mils the 0.05 m coupling length shows as 50000 / 25.4 = 1968.504; the first field
		// reading 50 is the one saved as CSEG.
		JTextField coupling = waitFor(() -> find(editor, JTextField.class, t -> "1968.504".equals(t.getText())));
		JTextField segments = onEdt(() -> find(editor, JTextField.class, t -> "50".equals(t.getText())));
		onEdt(() -> {
			segments.setText("60");
			coupling.setText("1000");
			return null;
		});
		// Save writes back to the opened file without a chooser; the file is read repeatedly until
		// the new CSEG appears.
		menu("Save");
		waitFor(() -> read(file).CSEG == 60);
		XsctnIO.Xsctn xsctn = read(file);
		// The 1000 mils typed in are saved as 25400 microns, and the block keeps its offset of 10.
		assertEquals(25400, xsctn.mCouplingLength_um, 0.1);
		assertEquals(4, xsctn.mElements.size());
		assertEquals(10, ((geometry.DielectricBlock)xsctn.mElements.get(2)).getOffsetY(), 1e-3);

		// A layer before the ground plane: opening this file shows the parser's message, and the
		// editor stays on screen.
		File wrong = sDir.resolve("wrong.xsctn").toFile();
		Files.writeString(wrong.toPath(), "DielectricLayer d \\\n -thickness 200\nGroundPlane g\n");
		menu("Open");
		choose(wrong);
		JDialog message = dialog(JOptionPane.class);
		assertTrue(onEdt(() -> find(message, JOptionPane.class, p -> true).getMessage().equals("There must be a bottom ground plane!")));
		press(message, "OK");
		waitFor(() -> !message.isShowing());
		assertTrue(onEdt(() -> sApp.getContentPane().getComponent(0) == editor));

		menu("Structures");
		content(ImpedanceCalculator.class);
	}

	@Test
	@Order(8)
	void helpShowsItsPageAndAbout() throws Exception {
		// The help page loads into an editor pane and counts as shown once its text holds Geometry
		// editor.
		menu("Content");
		HelpViewer help = content(HelpViewer.class);
		JEditorPane page = onEdt(() -> find(help, JEditorPane.class, p -> true));
		waitFor(() -> page.getDocument().getLength() > 0 && page.getText().contains("Geometry editor"));

		menu("About");
		JDialog about = dialog(JOptionPane.class);
		assertTrue(onEdt(() -> find(about, JLabel.class, l -> "Version: 1.0".equals(l.getText())) != null));
		press(about, "OK");
		waitFor(() -> !about.isShowing());
	}

	@Test
	@Order(9)
	void unexpectedFailureIsReportedAndTheProgramGoesOn() throws Exception {
		// A failure thrown on the event thread is reported in a dialog whose text begins with the
		// exception; after Yes the frame must still show.
		SwingUtilities.invokeLater(() -> {
			throw new IllegalStateException("failed on purpose");
		});
		JDialog report = dialog(JTextArea.class);
		assertTrue(onEdt(() -> all(report, JTextArea.class).get(0).getText()).startsWith("java.lang.IllegalStateException: failed on purpose"));
		press(report, "Yes");
		waitFor(() -> !report.isShowing());
		assertTrue(onEdt(sApp::isShowing));
	}

	@Test
	@Order(10)
	void exitClosesTheWindow() throws Exception {
		// Exit disposes the frame, so it is no longer displayable; this test runs last because no
		// later test would have a frame.
		menu("Exit");
		waitFor(() -> !sApp.isDisplayable());
	}
}
