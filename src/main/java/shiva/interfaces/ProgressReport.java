/*
 * Creates and finishes Progress indicators for a range, attaches AWT components to them, and takes
 * a parent window.
 */
package shiva.interfaces;

public interface ProgressReport
{
	Progress newProgress ( int min, int max );
	void finishedProgress ( Progress prog );
	void addProgressComponent ( Progress prog, java.awt.Component c );
	void removeProgressComponent ( Progress prog, java.awt.Component c );
	void setParentFrame ( java.awt.Window frame );
}
