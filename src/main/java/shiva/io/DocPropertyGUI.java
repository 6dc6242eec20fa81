package shiva.io;

import java.beans.PropertyChangeListener;
import java.util.Hashtable;

/**
 * This interface is used by DocManager to define GUI component to modify
 * document properties.
 */
public interface DocPropertyGUI extends PropertyChangeListener
{
	/**
	 * Receives the current property table and returns the table to use afterwards.
	 */
	Hashtable getProperties(Hashtable properties);
}
