/*
 * A Swing formatter factory that parses numbers using either a dot or a single comma as the
 * decimal separator. Values are written back with four decimals, using the separator from the last
 * parse. getFormatter reuses a field's existing CommmaDotFormatter, so that memory persists per
 * field.
 */
package gui;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

/**
 * Formatter factory to parse two types of
 * double values either with "." or ","
 * decimal symbol.
 */
@SuppressWarnings("WeakerAccess")
public final class CommmaDotFormatterFactory extends JFormattedTextField.AbstractFormatterFactory {


	private static final class CommmaDotFormatter extends JFormattedTextField.AbstractFormatter {

		private boolean useComma = false;

		@Override
		public Object stringToValue(String text) throws ParseException {
			if (text == null || text.trim().isEmpty()) {
				throw new ParseException("Null or empty text.", 0);
			}

			try {
				// Only a single comma counts as a decimal separator, so "1,5" becomes 1.5, while
				// "1,000,5" is passed through unchanged and fails to parse.
				useComma = text.contains(",") && text.indexOf(',') == text.lastIndexOf(',');
				return Double.valueOf(useComma ? text.replace(',', '.') : text);
			} catch (final NumberFormatException nfx) {
				// The error offset is the first character that is not a digit, comma or dot. If
				// every character is one of these, as in "1.2.3", the offset is 0.
				int i = 0;
				for (final int cp : text.codePoints().toArray()) {
					if (!Character.isDigit(cp) && cp != ',' && cp != '.') {
						throw new ParseException("Failed to parse text \"" + text + "\".", i);
					}
					++i;
				}
				throw new ParseException("Failed to parse text \"" + text + "\".", 0);
			}
		}

		@Override
		public String valueToString(Object value) throws ParseException {
			// Without a locale, format uses the default locale, which may produce a comma, so the
			// result is normalised to the remembered separator.
			final String text = String.format("%.4f", value);
			return useComma ? text.replace('.', ',') : text.replace(',', '.');
		}
	}

	@Override
	public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
		if (!(tf.getFormatter() instanceof CommmaDotFormatter)) {
			return new CommmaDotFormatter();
		}
		return tf.getFormatter();
	}
}
