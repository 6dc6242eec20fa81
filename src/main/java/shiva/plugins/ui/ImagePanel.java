package shiva.plugins.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImagePanel extends JPanel {
  //---------------------------------------------------------- instance fields
  private BufferedImage m_image;
  /**
   * A ratio of 1 means the image is drawn without stretching.
   */
  private double m_aspectRatio = 1;
  
  //---------------------------------------------------------------- ImagePanel
  /** Creates a new instance of ImagePanel */
  public ImagePanel() {
    this(null, 1);
  }
  
  public ImagePanel(BufferedImage image) {
    this(image, 1);
  }
  
  public ImagePanel(BufferedImage image, double aspectRatio) {
    m_image = image;
    m_aspectRatio = aspectRatio;
    setBackground(Color.black);
  }
  
  //--------------------------------- javax.swing.JComponent protected methods
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    
    // The field is read once, so this paint uses a single image even if setImage runs meanwhile.
    BufferedImage image = m_image;
    if(image==null)
      return;
    
    Dimension size = getSize();
    Insets insets = getInsets();
    
    double aspectRatio = m_aspectRatio;
    
    double imageWidth = image.getWidth();
    double imageHeight = image.getHeight();
    
    // One axis is always stretched and the other is left alone. For example, with ratio 0.5 a
    // 100x100 image becomes 100x200, and with ratio 2 it becomes 200x100.
    if(aspectRatio<1)
      imageHeight/=aspectRatio;
    else
      imageWidth*=aspectRatio;
    
    double maxWidth = size.width-insets.left-insets.right;
    double maxHeight = size.height-insets.top-insets.bottom;
    
    double xScale = maxWidth/imageWidth;
    double yScale = maxHeight/imageHeight;
    
    // Taking the smaller scale makes the stretched image fit both ways. For example, 200x100 in a
    // 400x400 area gives scales 2 and 4, so it is drawn 400x200.
    double scale = xScale<yScale? xScale : yScale;
    
    int width = (int)(imageWidth*scale);
    int height = (int)(imageHeight*scale);
    
    // The image is anchored at the top-left inset corner and is not centered.
    g.drawImage(image, insets.left, insets.top, width, height, this);
  }
  
  //----------------------------------------------------------- public methods
  /**
   * Gets the buffered image for this component.
   *
   * @return the <code>BufferedImage</code>
   */
  public BufferedImage getImage() {
    return m_image;
  }
  
  /**
   * Gets the aspect ratio for this component.
   *
   * @return the aspect ratio
   */
  public double getAspectRatio() {
    return m_aspectRatio;
  }
        
  
  /**
   * Changes the backing buffered image.
   *
   * @param newImage the new buffered image
   */
  public void setImage(BufferedImage newImage) {
    setImage(newImage, 1);
  }
  
  /**
   * Changes the backing image.
   *
   * @param newImage the new buffered image
   * @param newAspectRatio the new aspect ratio
   */
  public void setImage(BufferedImage newImage, double newAspectRatio) {
    m_image = newImage;
    m_aspectRatio = newAspectRatio;
    repaint();
  }
}
