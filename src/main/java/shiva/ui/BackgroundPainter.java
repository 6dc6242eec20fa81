/*
 * Callback through which a component's background is drawn by a pluggable painter.
 */
package shiva.ui;

import java.awt.Graphics;

import javax.swing.JComponent;

public interface BackgroundPainter
{
	public void paintBackground(JComponent c, Graphics g);
}
