/*
 * A singleton command that saves the label painter's paint buffer in place and reports the result
 * on the status line.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;
import shiva.volume.VolumeBuffer;

public class CommandSavePaintVolume extends ActionCommand {
    private static final ActionCommand s_instance = new CommandSavePaintVolume();

    public static ActionCommand getInstance() {
	return s_instance;
    }

    private CommandSavePaintVolume() {
	
    }

    public void actionPerformed(ActionEvent event) {
	try {
	    VolumeBuffer vb = EditWorkSpace.labelPainter.getPaintBuffer();
	    // There are three outcomes: a null buffer shows "no paint volume...", true shows "save
	    // successful.", and false shows "not saved."; all three go through Main.setStatus, and
	    // exceptions are printed.
	    if (vb != null) {
		if (EditWorkSpace.docManager.save(vb)) {
		    Main.setStatus("save successful.");
		} else {
		    Main.setStatus("not saved.");
		}
	    } else {
		Main.setStatus("no paint volume...");
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
}
