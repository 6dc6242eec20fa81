/*
 * Registry that maps persistent ids both to registered dock panels and to factories that can make
 * them. The factory map doubles as the single lock over both maps.
 */
package shiva.windowmanager;

import java.util.Collection;
import java.util.HashMap;

public class ShivaDockPanelFactoryManager {
  private final HashMap m_factoryMap;
  private final HashMap m_dockPanelMap;
  private final Object m_lock;

  public ShivaDockPanelFactoryManager() {
    m_factoryMap = new HashMap();
    m_dockPanelMap = new HashMap();
    m_lock = m_factoryMap;
  }

  public void registerShivaDockPanel(ShivaDockPanel panel) {
    synchronized(m_lock) {
      m_dockPanelMap.put(panel.getPersistentId(), panel);
    }
  }

  public void registerFactory(String name, ShivaDockPanelFactory factory) {
    synchronized(m_lock) {
      m_factoryMap.put(name, factory);
    }
  }

  public ShivaDockPanelFactory getFactory(String name) {
    synchronized(m_lock) {
      return (ShivaDockPanelFactory) m_factoryMap.get(name);
    }
  }

  /**
   * A registered panel wins. Otherwise the factory's panel is created outside the lock, stamped
   * with the name and returned without being stored, so each such call makes a new panel. For
   * example, with only a factory under "log", two calls give two panels. Returns null when neither
   * a panel nor a factory exists.
   */
  public ShivaDockPanel getShivaDockPanel(String name) {
    System.out.println("::: retrieveing panel: " + name);
    ShivaDockPanelFactory factory;
    synchronized(m_lock) {
      ShivaDockPanel panel = (ShivaDockPanel) m_dockPanelMap.get(name);
      if(panel != null)
        return panel;

      factory = getFactory(name);
      if(factory == null)
        return null;
    }
    ShivaDockPanel panel = factory.createShivaDockPanel();
    panel.setPersistentId(name);
    System.out.println("::: retrieved");
    return panel;
  }

  /**
   * Copies only registered panels into a new array under the lock.
   */
  public ShivaDockPanel[] getPanels() {
    synchronized(m_lock) {
      Collection panels = m_dockPanelMap.values();
      int size = panels.size();
      ShivaDockPanel[] array = new ShivaDockPanel[size];
      panels.toArray(array);
      return array;
    }
  }
}
