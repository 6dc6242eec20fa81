/*
 * A button whose icon is a 15-by-15 square filled with the current color. Clicking it opens a
 * color chooser; choosing a color stores it, repaints and fires a "value" property change with the
 * old and new colors, while setColorValue changes the color silently.
 */
package shiva.plugins.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

public class ColorBox extends JButton {
	private Color m_color;

	private Icon m_icon = new Icon() {
		private static final int WIDTH = 15, HEIGHT = 15;

		public int getIconHeight() {
			return HEIGHT;
		}

		public int getIconWidth() {
			return WIDTH;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(m_color);
			g.fillRect(x, y, WIDTH, HEIGHT);
		}
	};

	private ActionListener m_editColor = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Color color = JColorChooser.showDialog(ColorBox.this,
					"Choose Color", m_color);

			// User cancels
			if (color == null) {
				return;
			}

			// This compares references, so a chosen color equal to the current one but held in a
			// distinct Color object still counts as a change and fires the event.
			if (color != m_color) {
				Color oldColor = m_color;
				setColorValue(color);
				firePropertyChange("value", oldColor, color);
			}
		}
	};

	public ColorBox() {
		this(Color.BLACK);
	}

	public ColorBox(Color c) {
		m_color = c;
		setIcon(m_icon);
		addActionListener(m_editColor);
	}

	public void setColorValue(Color c) {
		m_color = c;
		repaint();
	}

	public Color getColorValue() {
		return m_color;
	}
}
