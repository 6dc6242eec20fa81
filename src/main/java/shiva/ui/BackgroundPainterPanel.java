/*
 * Panel that first paints normally and then passes its Graphics to an optional BackgroundPainter
 * to draw over the default background.
 */
package shiva.ui;

import java.awt.Graphics;

import javax.swing.JPanel;

public class BackgroundPainterPanel extends JPanel
{
	private BackgroundPainter m_bgPainter;

	public void setBackgroundPainter(BackgroundPainter painter)
	{
		m_bgPainter = painter;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// Panels that are not opaque, or that have no painter set, get only the default Swing
		// background.
		if ((isOpaque()) && (m_bgPainter != null))
		{
			m_bgPainter.paintBackground(this, g);
		}
	}
}
