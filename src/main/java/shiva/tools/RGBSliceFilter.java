/*
 * Provides a toggle that switches how volumes are shown. When selected, volumes open as channels
 * and those already in the root composite are converted to channels; when cleared, both go back to
 * overlays. The command is registered with Main, and a toggle option sets its selection from the
 * command line.
 */
package shiva.tools;

import java.awt.event.ActionEvent;

import shiva.core.Main;
import shiva.core.ToggleCommand;
import shiva.interfaces.OptionHandler;
import shiva.interfaces.ShivaPlugin;
import shiva.util.VolumeBufferUtils;
import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.openaction.OpenVolumeAction;
import shiva.volume.VolumeBuffer;

public final class RGBSliceFilter implements ShivaPlugin {
  public static final String PLUGIN_DESCRIPTION = "RGB Slice Source Filter";
  /**
   * The private constructor and this field make the plugin a single shared instance.
   */
  private static final RGBSliceFilter m_instance = new RGBSliceFilter();
  private static final CommandRGBSliceFilter m_cmdInstance = new CommandRGBSliceFilter();

  private RGBSliceFilter() {
  }

  public static final RGBSliceFilter getInstance() {
    return m_instance;
  }

  private static class CommandRGBSliceFilter extends ToggleCommand {
    @Override
    public void actionPerformed(ActionEvent e) {
      // The selection read here, at the time the command is performed, picks both the default open
      // action and the conversion.
      boolean b = isSelected();
      System.out.println("set RGBSliceFilter: " + b);
      if (b) {
        Main.docManager.setDefaultOpenAction(VolumeBuffer.class,
                OpenVolumeAction.openChannelVolumeAction);
        VolumeBufferUtils.convertToChannel(EditWorkSpace.rootComposite);
      } else {
        Main.docManager.setDefaultOpenAction(VolumeBuffer.class,
                OpenVolumeAction.openOverlayVolumeAction);
        VolumeBufferUtils.convertToOverlay(EditWorkSpace.rootComposite);
      }
      // Fired after either conversion, so listeners of the root composite see the changed layers.
      EditWorkSpace.rootComposite.fireDataChanged();
    }
  }

  /**
   * Only sets the command's selection, passing b through unchanged in both branches.
   */
  private static void installFilter(boolean b) {
    if (b) {
      m_cmdInstance.setSelected(true);
    } else {
      m_cmdInstance.setSelected(false);
    }
  }
  private static OptionHandler m_optionHandler = new OptionHandler() {
    @Override
    public boolean isToggleOption() {
      return true;
    }

    @Override
    public boolean needParameter() {
      return false;
    }

    @Override
    public void handleOption(boolean on, String parameter) {
      installFilter(on);
    }

    @Override
    public String toString() {
      return "turn on/off rgb filter";
    }
  };

  public static void start() {
    Main.addCommand("RGBSliceFilter/toggle", m_cmdInstance);
    Main.addOption("RGBSliceFilter/toggle", m_optionHandler);
  }
}
