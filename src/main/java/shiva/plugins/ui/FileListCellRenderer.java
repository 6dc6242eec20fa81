package shiva.plugins.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A list cell renderer that renders a full path value as the last segment of a
 * path (label). Furthermore, if the last path segment is longer than a
 * specified maximum length, it is shortened to that length, ending with an
 * ellipsis (...).
 */
public class FileListCellRenderer extends JLabel implements ListCellRenderer {

  private int max;

  public FileListCellRenderer(int maximumTextLength) {
    max = maximumTextLength;
    setOpaque(true);
  }

  /**
   * Return this renderer.
   */
  public Component getListCellRendererComponent(JList list,
      Object value, int index, boolean isSelected, boolean cellHasFocus) {

    // Values other than a String or a JLabel render as empty text.
    String name = "";
    if(value instanceof String)
      name = value.toString();
    else if(value instanceof JLabel)
      name = ((JLabel)value).getText();
    
    // lastIndexOf gives -1 when there is no separator, so i becomes 0 and the whole value is kept.
    int i = name.lastIndexOf(System.getProperty("file.separator"))+1;
    // Only names that contain a separator are shortened. maximumTextLength must be at least 3. For
    // example, with max 10, a 12-character last segment becomes its first 7 characters plus "...".
    if(i>0 && name.length()-i>max)
      name = name.substring(i, i+max-3)+"...";
    else
      name = name.substring(i);
    
    setText(name);
    setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
    setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
    
    return this;
  }
}
