/*
 * Shows one line of status text on a background-painted panel, coloured by message type.
 */
package shiva.plugins.jalriria;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.UIManager;

import shiva.interfaces.StatusBar;
import shiva.ui.BackgroundPainterPanel;
import shiva.ui.PlasticBackgroundPainter;

public class SimpleStatusBar extends BackgroundPainterPanel
  implements StatusBar {
  public static Color COLOR_NORMAL = Color.white;
  /**
   * Warnings and errors both show in red.
   */
  public static Color COLOR_WARN = Color.red;
  public static Color COLOR_ERROR = Color.red;
  
  private static final int PRECISION = 6;

  private JLabel gui_statusLine;

  public SimpleStatusBar() {
    setLayout(new BorderLayout());
       
    gui_statusLine = new JLabel(" ");
    
    add(gui_statusLine, BorderLayout.CENTER);
    
    // Background colour comes from the look-and-feel key SimpleStatusBar.background.
    setBackground(UIManager.getColor("SimpleStatusBar.background"));
    setBackgroundPainter(new PlasticBackgroundPainter());
  }

  public void setStatus(int type, String text) {
    // Null or empty text becomes a single space, like the initial text, so the label never holds
    // empty text.
    if (text == null || text.length() == 0) {
      text = " ";
    }
    
    // Any other type keeps the previous colour.
    switch (type) {
    case MESSAGE_NORMAL:
      gui_statusLine.setForeground(COLOR_NORMAL);
      break;

    case MESSAGE_WARN:
      gui_statusLine.setForeground(COLOR_WARN);
      break;

    case MESSAGE_ERROR:
      gui_statusLine.setForeground(COLOR_ERROR);
      break;
      
    default:
      break;
    }
    
    gui_statusLine.setText(text);
  }

}
