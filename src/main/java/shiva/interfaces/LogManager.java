/*
 * Receiver for plain text log messages passed in as strings.
 */
package shiva.interfaces;

public interface LogManager
{
	void log ( String msg );
}
