package shiva.interfaces;

import java.util.Map;

/**
 * Interface describing the functionality for Resource Properties.
 */
public interface ResourceProperties
{
	/**
	 * Key-value property store with untyped values.
	 */
	Object getProperty ( String key );
	Object setProperty ( String key, Object value );
	Map getProperties ();
	void setProperties ( Map props );
}
