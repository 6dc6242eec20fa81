/*
 * A singleton command that loads a paint volume on a new thread by passing the label volume open
 * action to the label painter.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.openaction.OpenVolumeAction;

public class CommandOpenPaintVolume extends ActionCommand {
    private static final ActionCommand s_instance =
	new CommandOpenPaintVolume();

    public static ActionCommand getInstance() {
	return s_instance;
    }

    private CommandOpenPaintVolume() {

    }

    public void actionPerformed(ActionEvent event) {
	new Thread() {
		public void run() {
		    // With no try/catch here, an exception from loadPaintVolume ends the worker thread and
		    // goes to its uncaught-exception handler.
		    EditWorkSpace.labelPainter.loadPaintVolume
			(OpenVolumeAction.openLabelVolumeAction);
		}
	    }.start();
    }
}
