package resources;

import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.MenuListener;

public final class L {
	private static final String TEXT_ENCODE = "UTF-8";
	private static Locale sLocale = Locale.US;
	private static final Properties sStrings = new Properties();
	
	private static void loadUIManagerLocalization(String baseName, String language) {
		InputStreamReader ir = null;
		// Only the stream is closed by the try-with-resources. The reader is closed separately in
		// the finally block, which also closes the stream it wraps.
		try (InputStream is = L.class.getClassLoader().getResourceAsStream(baseName + "_" + language + ".txt")) {
			// With no translation file, UIManager keeps whatever text it already has for these
			// keys.
			if (is == null) {
				return; // translation was not found
			}
			ir = new InputStreamReader(is, TEXT_ENCODE);
			Properties p = new Properties();
			p.load(ir);
			for (Object k : p.keySet()) {
				// Every key in the file overwrites the UIManager value. If an IOException
				// interrupts loading, keys already put stay in place.
				UIManager.put((String)k, p.getProperty((String)k));
			}
		} catch (IOException e) {
		} finally {
			if (ir != null) {
				try {
					ir.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void setLanguage(String language) {
		// Only an IOException falls back to en.txt. Any other exception, including one from a
		// missing resource, leaves sStrings and sLocale unchanged.
		try (InputStreamReader ir = new InputStreamReader(L.class.getClassLoader().getResourceAsStream(language + ".txt"), TEXT_ENCODE)) {
			// Properties.load adds to the existing table. Keys from an earlier call stay unless
			// the new file redefines them.
			sStrings.load(ir);
			sLocale = new Locale(language);
		} catch (UnsupportedEncodingException e) { // never
		} catch (IOException e) {
			// reading failed, fall back to the English strings
			try (InputStreamReader ir = new InputStreamReader(L.class.getClassLoader().getResourceAsStream("en.txt"), TEXT_ENCODE)) {
				sStrings.load(ir);
				// The requested language is kept even when en.txt is used, so loadMenu still looks
				// for the language-specific menu files.
				sLocale = new Locale(language);
			} catch (IOException e1) {
			}
		} catch (Exception e) {
		}
		// These run whatever happened above, so dialog texts can be localized while the
		// application strings fell back.
		loadUIManagerLocalization("FileChooser", language);
		loadUIManagerLocalization("OptionPane", language);
	}
	
	public static BufferedImage loadImage(String image) {
		try {
			image = "/img/"+image+".png";
			// A missing resource gives a null URL, and ImageIO.read rejects it with an exception
			// that is caught here. The caller then gets null.
			return ImageIO.read(L.class.getResource(image));
		} catch (Exception e) {
		}
		return null;
	}
	
	public static Icon loadIcon(String image) {
		image = "/img/"+image+".png";
		URL url = L.class.getResource(image);
		if (url != null) {
			return new ImageIcon(url);
		}
		return null;
	}
	
	/**
	 * Load menu bar definitions.<br>
	 * 
	 * The menu is defined in the /resources/&lt;name&gt;_&lt;language&gt;.txt file,
	 * or in /resources/&lt;name&gt;.txt when no localized file exists.<br>
	 * Lines starting with # and empty lines are skipped.<br>
	 * A line starting with [ and ending with ] starts a new menu:<br>
	 * <b>[Caption;Mnemonic]</b><br>
	 * A line starting with - adds a separator.<br>
	 * Any other line is a menu item with the following format:<br>
	 * <b>Caption;Mnemonic;Command;Icon;Shortcut</b><br><br>
	 * 
	 * <b>Caption</b> - item text;<br>
	 * <b>Mnemonic</b> - the first character is used as mnemonic;<br>
	 * <b>Command</b> - action command, or +name to insert the first menu of another menu file;<br>
	 * <b>Icon</b> - the name of the icon;<br>
	 * <b>Shortcut</b> - accelerator;<br>
	 * <br>
	 * Fields are separated by ";" symbol.
	 * 
	 * Line example: <b>[File;F]</b><br>
	 * Line example: <b>Save as;A;saveAs;Save_16;control alt S</b><br>
	 * Line example: <b>-</b>
	 * 
	 * @param name menu name
	 * @param actionListener action listener to be attached to each menu item
	 * @param menuListener menu listener to be attached to each menu
	 * @param menu_list menus to append the loaded ones to, may be null
	 * @return the given menus followed by the loaded ones
	 */
	public static JMenu[] loadMenu(String name, ActionListener actionListener, MenuListener menuListener, JMenu[] menu_list) {
		final String separator = ";";
		final int i_name = 0,
					i_mnemonic = 1,
					i_action = 2,
					i_icon = 3,
					i_accelerator = 4;
		if (menu_list == null) {
			menu_list = new JMenu[0];
		}
		BufferedReader r = null;
		try {
			// The menu file is chosen from sLocale, so setLanguage must run before menus are
			// loaded. Otherwise the default US locale picks the "_en" file.
			InputStream is = L.class.getResourceAsStream("/resources/" + name + "_" + sLocale.getLanguage() + ".txt");
			if (is == null) { // such localization does not exist, load default
				is = L.class.getResourceAsStream("/resources/" + name + ".txt");
			}
			r = new BufferedReader(new InputStreamReader(is, TEXT_ENCODE));
			String s;
			JMenu menu = null;
			while ((s = r.readLine()) != null) {
				if (s.startsWith("#") || s.isEmpty()) continue;
				if (s.startsWith("[")) {
					// The first and last characters are dropped without checking for "]".
					// String.split removes trailing empty fields, so "[File;]" gives just
					// {"File"}, which is why the length is checked.
					String[] vals = s.substring(1, s.length()-1).split(separator);
					menu = new JMenu(vals[i_name]);
					if (vals.length > 1 && !vals[i_mnemonic].isEmpty()) {
						menu.setMnemonic(vals[i_mnemonic].charAt(0));
					}
					menu.addMenuListener(menuListener);
					// The array grows by one slot per menu. The menus passed in keep their order
					// and come first.
					menu_list = Arrays.copyOf(menu_list, menu_list.length+1);
					menu_list[menu_list.length-1] = menu;
					continue;
				}
				// Lines that appear before the first "[" header have no menu to go into and are
				// skipped.
				if (menu != null) {
					if (s.startsWith("-")) {
						menu.addSeparator();
					} else {
						// "Save as;A;saveAs;Save_16;control alt S" gives five fields. "Open;O"
						// gives two, and that item is never added because it has no command.
						String[] vals = s.split(separator);
						Icon icon = null;
						if (vals.length > i_icon && !vals[i_icon].isEmpty()) {
							icon = loadIcon(vals[i_icon]);
						}
						JMenuItem item = new JMenuItem(vals[i_name], icon);
						// The caption serves as the action command until a command field replaces
						// it.
						item.setActionCommand(vals[i_name]);
						if (vals.length > i_mnemonic && !vals[i_mnemonic].isEmpty()) {
							item.setMnemonic(vals[i_mnemonic].charAt(0));
						}
						if (vals.length > i_action && !vals[i_action].isEmpty()) {
							if (vals[i_action].startsWith("+")) {
								// The item built for this line is discarded, and the first menu of
								// the named file becomes a submenu. That file must define at least
								// one menu, or indexing [0] fails.
								menu.add(loadMenu(vals[i_action].substring(1), actionListener, menuListener, null)[0]);
							} else { // action item
								item.setActionCommand(vals[i_action]);
								if (vals.length > i_accelerator && !vals[i_accelerator].isEmpty()) {
									// KeyStroke.getKeyStroke returns null for text it cannot
									// parse, and the item then has no accelerator.
									item.setAccelerator(KeyStroke.getKeyStroke(vals[i_accelerator]));
								}
								item.addActionListener(actionListener);
								menu.add(item);
							}
						}
					}
				}
			}
		} catch (IOException e) {
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (IOException e) {
				}
			}
		}
		// After an IOException, the menus read up to that point are still returned.
		return menu_list;
	}
	
	public static String get(String msg) {
		// A key with no translation is returned as is, so untranslated text still displays.
		return sStrings.getProperty(msg, msg);
	}
	
	/**
	 * Format the string according to java.lang.String.format method.
	 * 
	 * @param format A format string
	 * @param parameters Format string parameters
	 * @return Formatted string
	 * @see java.lang.String#format(String, Object...)
	 */
	public static String get(String format, Object... parameters) {
		format = sStrings.getProperty(format, format);
		try {
			// A malformed format or mismatched arguments return the template unformatted. For
			// example, "%d files" with the argument "x" is returned as "%d files".
			return String.format(format, parameters);
		} catch (Exception e) {
		}
		return format;
	}
}
