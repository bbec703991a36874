/*
 * Checks that Log writes class.method: message lines to standard error only for enabled levels;
 * ERROR is written before setLevel and is dropped after it.
 */
package resources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class LogTest {
	@Test
	void messageIsWrittenWhenItsLevelIsEnabled() {
		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Standard error is captured for these calls and put back in finally, even if one of them
		// throws.
		System.setErr(new PrintStream(bytes, true));
		try {
			Log log = new Log();
			log.log(Log.ERROR, "Calc", "run", "failed");
			log.setLevel(Log.INFO | Log.WARNING);
			log.log(Log.ERROR, "Calc", "run", "hidden");
			log.log(Log.WARNING, "Calc", "stop", "late");
		} finally {
			System.setErr(err);
		}
		assertEquals("Calc.run: failed" + System.lineSeparator() + "Calc.stop: late" + System.lineSeparator(), bytes.toString());
	}
}
