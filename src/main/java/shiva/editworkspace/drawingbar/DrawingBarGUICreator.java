package shiva.editworkspace.drawingbar;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import shiva.core.Main;
import shiva.core.ToggleCommand;
import shiva.editworkspace.EditWorkSpace;
import shiva.interfaces.ShivaPlugin;

/**
 * creates the DrawingBarGUI and toggles its visibility.
 */
public class DrawingBarGUICreator extends ToggleCommand implements ShivaPlugin
{
    public static final String PLUGIN_DESCRIPTION = "Drawing Bar GUI";

    private static final String CMD_NAME = "DrawingBarGUI/show";
    private static final DrawingBarGUICreator s_instance = new DrawingBarGUICreator();
    /**
     * Tracks who currently wants the bar shown. A HashSet keeps each requester once, so repeated
     * requests are undone by a single withdrawal; null counts as one requester.
     */
    private static final Set s_autoVisibleSet = new HashSet();

    public static DrawingBarGUICreator getInstance()
    {
        return s_instance;
    }

    /**
     * adds myself to the list of registered commands
     */
    public static void start()
    {
        Main.addCommand(CMD_NAME, getInstance());
    }
    
    /**
     * @see shiva.core.ToggleCommand#ToggleCommand()
     */
    private DrawingBarGUICreator()
    {
    }

    /**
     * Adds or removes the DrawingBarGUI depending on its current selected state.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Selected adds the shared bar to the south edge; deselected removes that same instance.
        if (isSelected())
        {
            EditWorkSpace.addToolBar(DrawingBarGUI.getInstance(), "South");
        } else
        {
            EditWorkSpace.removeToolBar(DrawingBarGUI.getInstance());
        }
    }

    /**
     * Registers or unregisters a requester of the bar's visibility; the bar
     * is hidden once no requester is left.
     *
     * @param component may be null
     * @param b true to request visibility, false to withdraw the request
     */
    public static void requestVisible(final Object component, boolean b)
    {
        if (b)
        {
            synchronized (s_autoVisibleSet)
            {
                s_autoVisibleSet.add(component);
            }
            if (!getInstance().isSelected())
            {
                getInstance().setSelected(true);
            }
        } else
        {
            int size;
            // Size is read under the same lock as the removal, so the hide decision sees the set
            // right after this removal.
            synchronized (s_autoVisibleSet)
            {
                s_autoVisibleSet.remove(component);
                size = s_autoVisibleSet.size();
            }
            if (size == 0 && getInstance().isSelected())
            {
                getInstance().setSelected(false);
            }
        }
    }

}
