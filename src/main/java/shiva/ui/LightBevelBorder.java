/*
 * Paints a one-pixel bevel around a component, taking both edge colours from the component's
 * background, and reserves one pixel of inset on every side. The border starts lowered, and
 * setType can switch it to raised afterwards.
 */
package shiva.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.BevelBorder;

/**
 * A one pixel bevel whose light and dark colours come from the component's background.
 */
public class LightBevelBorder extends BevelBorder
{
	public LightBevelBorder()
	{
		super(LOWERED);
	}

	public void setType(int type)
	{
		bevelType = type;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Color bg = c.getBackground();
		// A raised border puts the brighter shade on the top and left edges. Any other type,
		// lowered included, puts the darker shade there.
		Color topLeft = (bevelType == RAISED) ? bg.brighter() : bg.darker();
		Color bottomRight = (bevelType == RAISED) ? bg.darker() : bg.brighter();
		// The caller's colour is saved here and restored at the end, so anything painted after the
		// border keeps that colour.
		Color old = g.getColor();
		g.setColor(topLeft);
		g.drawLine(x, y, x + width - 1, y);
		g.drawLine(x, y, x, y + height - 1);
		g.setColor(bottomRight);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
		g.setColor(old);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets)
	{
		insets.set(1, 1, 1, 1);
		return insets;
	}
}
