/*
 * Callback that receives a cursor position as three coordinates.
 */
package shiva.launch;

public interface ShivaStateListener {
	public void cursorChanged(double x, double y, double z);
}
