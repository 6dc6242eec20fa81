package shiva.interfaces;

/**
 * StatusBar interface. 
 *
 * A message from a plugin or from central code to the user
 * is usually done via messages in the status bar.
 * There are three different categories of messages:
 *
 * normal messages   - if an operation completes normal, use normal message type
 * warning messages  - use this type of messages if operation can be repeated
 *                     again after user intervention
 * error message     - only to be used here if a failure is to be indicated
 *                     which really not should happen in normal operation
 */
public interface StatusBar
{
	/**
	 * Message categories for setStatus: 0 normal, 1 warn, 2 error.
	 */
	public static final int MESSAGE_NORMAL = 0;
	public static final int MESSAGE_WARN = 1;
	public static final int MESSAGE_ERROR = 2;

	/**
	 * The type should be one of the MESSAGE_ constants above.
	 */
	void setStatus ( int type, String message );
}
