package shiva.plugins.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Paints one icon centred in the area inside the component's border. When no icon is given, only
 * what the superclass paints appears.
 */
public class LogoPanel extends JComponent {
  //--------------------------------------------------- member variables
  private ImageIcon m_image;

  //-------------------------------------------------------- LogoPanel
  /**
   * Creates a panel that paints the given icon centered.
   */
  public LogoPanel(ImageIcon image) {
    m_image = image;
    setBackground(Color.cyan);
  }
  
  
  //----------------------------- protected methods for JComponent
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);

    if(m_image==null)
      return;

    Dimension size = getSize();
    Insets insets = getInsets();

    // Half of the free space on each axis is added to the inset. For example, a width of 200 with
    // no border and a 50-pixel icon gives x 75. An icon larger than the area gets a negative
    // offset, so it overflows evenly on both sides.
    int x = insets.left+(size.width-insets.left-insets.right
                         -m_image.getIconWidth())/2;
    int y = insets.top+(size.height-insets.top-insets.bottom
                        -m_image.getIconHeight())/2;

    m_image.paintIcon(this, g, x, y);
  }  
}
