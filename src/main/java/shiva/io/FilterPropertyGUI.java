package shiva.io;

import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.JFileChooser;

/**
 * This interface is used by DocManager to define GUI component to
 * be appended to file choosers in order to allow visual manipulation
 * of properties.
 * <p>
 * At the time an appropriate file chooser is being created, the chooser
 * shall be passed in to this interface.
 * @see shiva.ui.PreviewPane
 */
public interface FilterPropertyGUI extends PropertyChangeListener
{
	/**
	 * Receives the opening properties and returns the table to pass on to the reader.
	 */
	Hashtable getProperties(Hashtable properties);
	/**
	 * Called once the chooser this component is attached to has been created.
	 */
	void setFileChooser(JFileChooser chooser);
}
