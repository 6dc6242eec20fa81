package shiva.viewworkspace;

import java.awt.BorderLayout;

import javax.swing.JLabel;

import shiva.event.ShivaEvent;
import shiva.event.ShivaListener;
import shiva.event.ShivaMouseEvent;
import shiva.plugins.jalriria.SimpleStatusBar;

/**
 * A status bar that also shows the world position under the mouse in a slice view.
 */
public class ViewStatusBar extends SimpleStatusBar implements ShivaListener
{
	private final JLabel gui_position = new JLabel(" ");

	public ViewStatusBar()
	{
		gui_position.setForeground(COLOR_NORMAL);
		add(gui_position, BorderLayout.EAST);
	}

	public void shivaNotify(ShivaEvent e)
	{
		if (e instanceof ShivaMouseEvent) {
			double[] pos = ((ShivaMouseEvent) e).position;
			gui_position.setText(String.format("x %.2f  y %.2f  z %.2f ", pos[0], pos[1], pos[2]));
		}
	}
}
