/*
 * Progress indicator with an integer range, current value, title and close state.
 */
package shiva.interfaces;

public interface Progress
{
	void setMaximum ( int max );
	void setMinimum ( int min );
	void setValue ( int value );
	int getValue ();
	void setTitle ( String title );
	void close ();
	boolean isClosed ();
}
