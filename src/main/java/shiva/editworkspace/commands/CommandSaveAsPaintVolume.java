/*
 * A singleton command that runs save-as on the label painter's paint buffer and reports the
 * result.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;
import shiva.volume.VolumeBuffer;

public class CommandSaveAsPaintVolume extends ActionCommand {
    private static final ActionCommand s_instance = new CommandSaveAsPaintVolume();

    public static ActionCommand getInstance() {
	return s_instance;
    }

    private CommandSaveAsPaintVolume() {

    }

    public void actionPerformed(ActionEvent event) {
	try {
	    // This reports failures through Main.warn, whereas the in-place save command only sets the
	    // status.
	    VolumeBuffer vb = EditWorkSpace.labelPainter.getPaintBuffer();
	    // There are three outcomes: a null buffer warns "no paint volume...", a true result sets
	    // the status line, and a false result warns "not saved."; exceptions are printed.
	    if (vb != null) {
		if (EditWorkSpace.docManager.saveAs(vb)) {
		    Main.setStatus("save successful.");
		} else {
		    Main.warn("not saved.");
		}
	    } else {
		Main.warn("no paint volume...");
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
}
