/*
 * Border that draws a one-pixel outline and a soft drop shadow along the right and bottom edges.
 * The shadow is built from five class-path images loaded once into static fields. The insets leave
 * 1 pixel on the top and left, 6 on the right and 7 on the bottom for the outline and shadow.
 */
package shiva.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class LargeShadowBorder extends AbstractBorder
{
	private static ImageIcon s_bottomLeftImage = 
		new ImageIcon(LargeShadowBorder.class.getResource(
	         "/shiva/resources/icons/shadow_bottomleft.png"));
			 
	private static ImageIcon s_bottomImage =
		new ImageIcon(LargeShadowBorder.class.getResource(
    	     "/shiva/resources/icons/shadow_bottom.png"));

	private static ImageIcon s_cornerImage =
		new ImageIcon(LargeShadowBorder.class.getResource(
			 "/shiva/resources/icons/shadow_corner.png"));
			 
	private static ImageIcon s_topRightImage =
		new ImageIcon(LargeShadowBorder.class.getResource(
		 	 "/shiva/resources/icons/shadow_topright.png"));

	private static ImageIcon s_rightImage =
		new ImageIcon(LargeShadowBorder.class.getResource(
			 "/shiva/resources/icons/shadow_right.png"));
    /**
     * Insets order is top, left, bottom, right.
     */
    private static final Insets INSETS = new Insets(1, 1, 7, 6);

	public LargeShadowBorder()
	{
		super();
	}

	@Override
    public Insets getBorderInsets(Component c)
    {
	    return INSETS;
    }

	@Override
	public void paintBorder(Component c, Graphics g,
							int x, int y, int w, int h)
	{
		Color shadow = UIManager.getColor("controlShadow");
		if (shadow == null) shadow = Color.GRAY;
		
		// drawRect covers width+1 pixels. With w = 100, the outline spans x..x+94, leaving
		// x+95..x+99 (5 pixels) for the right shadow. The bottom edge ends at y+h-7, so the bottom
		// shadow starts at y+h-6.
		g.drawRect(x, y, w-6, h-7);

		int y2 = y + h;
		g.drawImage(s_topRightImage.getImage(),
					x + w - 5, y, c);
		// The right strip starts 6 pixels below the top, below the top-right image, and is
		// stretched to 5 by h-12 pixels. That fills the space between the top-right image and the
		// bottom-right corner image.
		g.drawImage(s_rightImage.getImage(),
					x + w - 5, y + +6, 5, h - 12 , c);
		g.drawImage(s_bottomLeftImage.getImage(),
					x, y2 - 6, c);
		g.drawImage(s_cornerImage.getImage(),
					x + w - 5, y + h - 6, c);
		// The bottom strip starts at x+6 and is w-11 pixels wide, so it ends at x+w-5, where the
		// corner image begins.
		g.drawImage(s_bottomImage.getImage(),
					x + 6, y2 - 6, w - 11, 6, c);
	}
}
