package shiva.sliceview;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import shiva.event.ShivaEvent;

/**
 * The behaviour of one edit mode. EditModeManager passes events only to the handler of the
 * current mode.
 */
public interface EditModeHandler
{
	/**
	 * Asked before the mode is entered; false keeps the current mode.
	 */
	public boolean canSwitchToThisMode();

	public void swtichToThisMode();

	public void switchAwayFromThisMode();

	/**
	 * Events of the source, such as the ShivaMouseEvents a SliceView fires.
	 */
	public void handleShivaEvent(ShivaEvent e);

	public void handleMouseEvent(Component c, MouseEvent e);

	public void handleKeyEvent(Component c, KeyEvent e);

	/**
	 * Paints over the slice after the view has drawn it.
	 */
	public void paintComponent(Component c, Graphics g);
}
