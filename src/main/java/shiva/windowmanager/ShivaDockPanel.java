/*
 * Contract for a dockable panel as the window manager and its commands use it. A persistent id
 * names the panel, listeners receive its DockPanelStateEvents, and it carries title, icon, content
 * and floating, minimized and persistent flags.
 */
package shiva.windowmanager;

import java.awt.Container;

import javax.swing.Icon;

import shiva.windowmanager.event.DockPanelStateEvent;
import shiva.windowmanager.event.DockPanelStateListener;

public interface ShivaDockPanel {
  public static final String ACTION_PIN="pin";
  public static final String ACTION_CLOSE="close";
  public static final String ACTION_DEFAULT_CLOSE="default_close";

  /**
   * The id is the key ShivaDockPanelFactoryManager stores panels and factories under.
   */
  public String getPersistentId();
  public void setPersistentId(String persistentId);



  public void setActions(String actions);
  public void setFloatable(boolean b);
  public boolean isFloatable();

  public void setTitle(String title);
  public void setIcon(Icon icon);
  public void setMinimized(boolean b);

  public void addDockPanelStateListener(DockPanelStateListener l);
  public void removeDockPanelStateListener(DockPanelStateListener l);
  /**
   * Delivers an event to the registered listeners, such as DefaultDockPanelStateListener.
   */
  public void fireDockPanelStateEvent(DockPanelStateEvent e);

  public boolean isPersistent();
  public void setPersistent(boolean b);
  public void setContentPane(Container pane);
  public Container getContentPane();

  public void invalidate();
  public void revalidate();

  public void dispose();

}
