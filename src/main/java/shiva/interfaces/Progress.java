package shiva.interfaces;

/**
 * Values are ints bounded by setMinimum and setMaximum.
 */
public interface Progress
{
	void setMaximum ( int mean );
	void setMinimum ( int mean );
	void setValue ( int mean );
	int getValue ();
	void setTitle ( String mean );
	void close ();
	boolean isClosed ();
}
