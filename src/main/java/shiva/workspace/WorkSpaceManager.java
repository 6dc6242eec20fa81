/*
 * Static registry of named workspaces that tracks the current one and switches between them.
 * Registering a workspace also registers a "WorkSpace/<name>" toggle command in Main. Switching
 * selects the new workspace's command and deselects the old one's, so the commands act as a radio
 * group. The current workspace changes at once, but the display is updated only while the main GUI
 * is showing; showWorkSpace() redisplays the current one later.
 */
package shiva.workspace;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import shiva.core.Main;
import shiva.core.ToggleCommand;

public class WorkSpaceManager {
  private final static HashMap s_wsMap = new HashMap();
  private static WorkSpace s_currentWorkSpace;

  /**
   * A repeated name replaces the map entry with the new workspace.
   */
  public synchronized static void addWorkSpace(String wsName, WorkSpace workSpace) {
    s_wsMap.put(wsName, workSpace);
    ToggleCommand cmd = new WorkSpaceCreator(wsName);
    Main.addCommand("WorkSpace/" + wsName, cmd);
  }

  public static ToggleCommand getWorkSpaceCommand(String wsName) {
    return (ToggleCommand) Main.getCommand("WorkSpace/" + wsName);
  }

  public synchronized static WorkSpace getWorkSpace(String wsName) {
    return (WorkSpace) s_wsMap.get(wsName);
  }

  /**
   * Reverse lookup by identity. If one workspace sits under two names, whichever key the map
   * iterates first is returned.
   */
  private synchronized static String getWorkSpaceName(WorkSpace ws) {
    if(ws == null)
      return null;

    HashMap wsMap = s_wsMap;
    for(Iterator iter=wsMap.keySet().iterator(); iter.hasNext(); ) {
      String key = (String) iter.next();
      if(wsMap.get(key) == ws)
        return key;
    }
    return null;
  }

  /**
   * Unregistered or already current workspaces are ignored.
   */
  public synchronized static void setCurrentWorkSpace(WorkSpace ws) {
    String wsName = getWorkSpaceName(ws);
    if(wsName == null)
      return;

    WorkSpace oldWS = s_currentWorkSpace;
    if(ws == oldWS)
      return;

    s_currentWorkSpace = ws;
    showWorkSpace(oldWS, getWorkSpaceName(oldWS), ws, wsName);
  }

  public synchronized static void setCurrentWorkSpace(String wsName) {
    WorkSpace ws = getWorkSpace(wsName);
    if(ws == null)
      return;
    WorkSpace oldWS = s_currentWorkSpace;
    if(ws == oldWS)
      return;

    s_currentWorkSpace = ws;
    showWorkSpace(oldWS, getWorkSpaceName(oldWS), ws, wsName);
  }

  /**
   * Hides the old workspace, shows the new one and swaps the toggles. For example, switching from
   * A to B hides A, shows B, selects WorkSpace/B and deselects WorkSpace/A. It runs inline on the
   * event thread and is otherwise queued with invokeLater.
   */
  private static void showWorkSpace(final WorkSpace oldWS, final String oldWSName,
    final WorkSpace ws, final String wsName) {
    if(Main.gui.isShowing()) {
      Runnable worker = new Runnable() {
        public void run() {
          if(oldWS != null)
            oldWS.hideWorkSpace();

          ws.showWorkSpace();
          ToggleCommand cmd = (ToggleCommand) Main.getCommand("WorkSpace/" + wsName);
          cmd.setSelected(true);

          if(oldWSName != null) {
            cmd = (ToggleCommand) Main.getCommand("WorkSpace/" + oldWSName);
            cmd.setSelected(false);
          }
          Main.gui.invalidate();
          Main.gui.validate();
          Main.gui.repaint();
        }
      };
      if(SwingUtilities.isEventDispatchThread())
        worker.run();
      else
        SwingUtilities.invokeLater(worker);
    }
  }

  public synchronized static WorkSpace getCurrentWorkSpace() {
    return s_currentWorkSpace;
  }

  /**
   * Show current work space.
   */
  public static void showWorkSpace() {
    WorkSpace ws = getCurrentWorkSpace();
    if(ws == null)
      return;
    String wsName = getWorkSpaceName(ws);
    if(wsName == null)
      return;
    showWorkSpace(null, null, ws, wsName);
  }
}
