/*
 * A singleton command that asks the edit workspace's label painter to create a new paint volume.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.editworkspace.EditWorkSpace;

public class CommandNewPaintVolume extends ActionCommand {
    /**
     * This shared instance is returned by getInstance, and the private constructor prevents other
     * instances.
     */
    private static final ActionCommand s_instance =
	new CommandNewPaintVolume();

    public static ActionCommand getInstance() {
	return s_instance;
    }

    private CommandNewPaintVolume() {

    }

    public void actionPerformed(ActionEvent e) {
	EditWorkSpace.labelPainter.newPaintVolume();
    } 
}
