package resources;

/**
 * Message log filtered by level.
 * Use different logging levels to determine, which messages are to be shown.
 * By default all levels are enabled.
 */
public final class Log {
	/** Information messages */
	public static final int INFO = 1;
	/** Warning messages */
	public static final int WARNING = 2;
	/** Error messages */
	public static final int ERROR = 4;
	
	private static final String TEXT_ENCODE = "UTF-8";
	
	/**
	 * -1 has every bit set, so every level, including any future flag, is enabled.
	 */
	private int mLevelMask = -1;
	
	/**
	 * Set logging level.
	 * 
	 * Level parameters can be combined with "|": INFO | ERROR, etc.
	 * 
	 * @param mask The bitmask of the logging level.
	 */
	public void setLevel(int mask) {
		mLevelMask = mask;
	}
	
	/**
	 * Log message.
	 * 
	 * @param level Message severity
	 * @param strClass Class name
	 * @param strMethod Method name
	 * @param msg Message
	 */
	public void log(int level, String strClass, String strMethod, String msg) {
		// Levels are single bits, so they combine. With setLevel(WARNING | ERROR) = 6, INFO (1 & 6
		// = 0) is dropped, and level 0 is never printed.
		if ((level & mLevelMask) != 0) {
			System.err.println(strClass + "." + strMethod + ": " + msg);
		}
	}
}
