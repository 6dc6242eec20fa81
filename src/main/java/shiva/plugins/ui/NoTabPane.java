/*
 * Keeps an ordered list of components and shows only the selected one, placed in a BorderLayout so
 * that it fills the pane. Adding the first component selects it, and removing the selected one
 * selects the next, wrapping to the first. Minimum and preferred sizes are the largest over all
 * components, not just the one shown, so switching between them leaves the pane's size unchanged.
 */
package shiva.plugins.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * This class is a minimalist substitute to JTabbedPane.
 */
public class NoTabPane extends JComponent {
  /**
   * The list order defines the tab indexes. A component already in the list is never added twice.
   */
  private final Vector m_compList = new Vector();
  private Component m_selectedComponent;
  
  /**
   * The selected tab fills the pane.
   */
  public NoTabPane() {
    setLayout(new BorderLayout());
  }
  
  /**
   * Returns the new index, the existing index for a component already present, or -1 for null.
   */
  public int addTab(Component comp) {
    if(comp==null)
      return -1;
    
    Vector list = m_compList;
    if(list.contains(comp))
      return list.indexOf(comp);
    
    list.add(comp);
    
    if(list.size()==1)
      setSelectedComponent(comp);
    return list.size()-1;
  }
  
  public Component getSelectedComponent() {
    return m_selectedComponent;
  }
  
  /**
   * Returns -1 while nothing is selected.
   */
  public int getSelectedIndex() {
    return m_compList.indexOf(m_selectedComponent);
  }
  
  public void setSelectedComponent(Component comp) {
    if(comp==null || comp==m_selectedComponent || !m_compList.contains(comp))
      return;

    // Only the selected component is a child of the pane, so the old one is taken out before the
    // new one goes in.
    if(m_selectedComponent!=null)
      remove(m_selectedComponent);
    add(comp);
    revalidate();
    repaint();

    m_selectedComponent = comp;
  }
  
  public void setSelectedIndex(int index) {
    // An index outside the list makes Vector.get throw.
    setSelectedComponent((Component)m_compList.get(index));
  }
  
  public void removeTab(Component comp) {
    Vector list = m_compList;

    if(comp==null || !list.contains(comp))
      return;

    // For example, with A, B and C where C is selected, (2+1)%3 gives 0 and selects A. With a
    // single tab, the index wraps to the tab itself and nothing changes.
    if(comp==m_selectedComponent)
      setSelectedIndex((list.indexOf(m_selectedComponent)+1)%list.size());

    list.remove(comp);

    // Only when the list empties is the shown component removed directly. In every other case
    // setSelectedComponent has already swapped it out.
    if(list.size()==0) {
      remove(comp);
      m_selectedComponent = null;
    }
  }
  
  public void removeTab(int index) {
    if(index<0 || index>=m_compList.size())
      return;

    removeTab((Component)m_compList.get(index));
  }

  public Dimension getMinimumSize() {
    LinkedList boundList = new LinkedList();
    Vector list = m_compList;
    for(int i = 0, size = list.size(); i<size; i++)
      boundList.add(((Component)list.get(i)).getMinimumSize());
    return getMinBound(boundList);
  }
  
  public Dimension getPreferredSize() {
    LinkedList boundList = new LinkedList();
    Vector list = m_compList;
    for(int i = 0, size = list.size(); i<size; i++)
      boundList.add(((Component)list.get(i)).getPreferredSize());
    return getMinBound(boundList);
  }
  
  private static Dimension getMinBound(LinkedList boundList) {
    int maxWidth = 0;
    int maxHeight = 0;
    for(Iterator iter = boundList.iterator(); iter.hasNext();) {
      Dimension d = (Dimension)iter.next();
      if(d!=null) {
        maxWidth = maxWidth<d.width? d.width : maxWidth;
        maxHeight = maxHeight<d.height? d.height : maxHeight;
      }
    }
    
    // Returns an empty size when there are no tabs, or when every size is null or zero.
    if(maxWidth==0 && maxHeight==0)
      return new Dimension();
    
    return new Dimension(maxWidth, maxHeight);
  }
}
