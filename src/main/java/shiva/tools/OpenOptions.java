/*
 * Registers three command-line options that open files into the edit workspace: a label volume, a
 * mask volume and a label index file. Each handler needs a file name parameter. The two volume
 * options share openVolume and differ only in the open action passed to the document manager. The
 * label index option opens its file through the first reader registered for BrainGraphDoc.
 */
package shiva.tools;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedList;

import shiva.braingraph.BrainGraphDoc;
import shiva.core.Main;
import shiva.interfaces.OptionHandler;
import shiva.interfaces.ShivaPlugin;
import shiva.io.DocFilter;
import shiva.io.DocManager;
import shiva.io.OpenAction;
import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.openaction.OpenVolumeAction;
import shiva.volume.VolumeBuffer;
import shiva.workspace.WorkSpaceManager;

public class OpenOptions implements ShivaPlugin {
  public static final String PLUGIN_DESCRIPTION = "command line options for opening specific types of volumes and label index files";

  /**
   * Opens a volume with the given open action in the edit workspace. A missing file or one with no
   * matching reader is reported on stderr and skipped, and a failed open prints its stack trace.
   */
  private static void openVolume(String filename, OpenAction openAction) {
    File file = new File(filename);
    if (!file.exists()) {
      System.err.println("Error!  File not found: " + filename);
      return;
    }
    // The edit workspace is made current before its document manager opens the file.
    WorkSpaceManager.setCurrentWorkSpace(EditWorkSpace.WORKSPACE);
    DocManager docManager = EditWorkSpace.docManager;
    // Picks a reader that can produce a VolumeBuffer from this file; if there is none, the file is
    // skipped.
    DocFilter filter = docManager.getFilter(file, VolumeBuffer.class, true);
    if (filter == null) {
      System.err.println("Error! No appropriate readers for the file: " + filename);
      return;
    }
    Hashtable properties = new Hashtable();
    // The open action is passed to the document manager as a property, and it alone decides
    // whether the same file loads as a label volume or a mask volume.
    properties.put("openAction", openAction);
    try {
      docManager.open(file, filter, properties);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  /**
   * These handlers are not toggles and always need a parameter, which is the path to open.
   */
  private static OptionHandler m_paintVolumeHandler = new OptionHandler() {
    @Override
    public boolean isToggleOption() {
      return false;
    }

    @Override
    public boolean needParameter() {
      return true;
    }

    @Override
    public void handleOption(boolean on, String parameter) {
      openVolume(parameter, OpenVolumeAction.openLabelVolumeAction);
    }

    @Override
    public String toString() {
      return "open a label volume";
    }
  };
  private static OptionHandler m_maskVolumeHandler = new OptionHandler() {
    @Override
    public boolean isToggleOption() {
      return false;
    }

    @Override
    public boolean needParameter() {
      return true;
    }

    @Override
    public void handleOption(boolean on, String parameter) {
      openVolume(parameter, OpenVolumeAction.openMaskVolumeAction);
    }

    @Override
    public String toString() {
      return "open a mask volume";
    }
  };
  private static OptionHandler m_paintLabelHandler = new OptionHandler() {
    @Override
    public boolean isToggleOption() {
      return false;
    }

    @Override
    public boolean needParameter() {
      return true;
    }

    @Override
    public void handleOption(boolean on, String filename) {
      File file = new File(filename);
      if (!file.exists()) {
        System.err.println("Error!  File not found: " + filename);
        return;
      }
      WorkSpaceManager.setCurrentWorkSpace(EditWorkSpace.WORKSPACE);
      DocManager docManager = EditWorkSpace.docManager;
      // The label index file is opened with the first reader for BrainGraphDoc. If there is no
      // reader, the option does nothing and prints nothing. No open action is given, and any
      // failure while opening is ignored.
      LinkedList list = docManager.getFilterList(BrainGraphDoc.class, true);
      if ((list == null) || list.size() == 0) {
        return;
      }
      DocFilter filter = (DocFilter) list.getFirst();
      Hashtable properties = new Hashtable();
      try {
        docManager.open(file, filter, properties);
      } catch (Exception exception) {
      }
    }

    @Override
    public String toString() {
      return "open a label index file";
    }
  };

  /**
   * These names are the handler keys that the option configuration looks up through Main.getOption
   * to bind command-line flags.
   */
  public static void start() {
    Main.addOption("openOptions/paintVolume", m_paintVolumeHandler);
    Main.addOption("openOptions/maskVolume", m_maskVolumeHandler);
    Main.addOption("openOptions/paintLabel", m_paintLabelHandler);
  }
}
