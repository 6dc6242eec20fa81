/*
 * A singleton command that replaces the label painter's label document with a new, empty
 * BrainGraphDoc.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.braingraph.BrainGraphDoc;
import shiva.core.ActionCommand;
import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;

public class CommandNewLabel extends ActionCommand {
    private static final ActionCommand s_instance =
	new CommandNewLabel();

    public static ActionCommand getInstance() {
	return s_instance;
    }

    private CommandNewLabel() {
	
    }
    
    public void actionPerformed(ActionEvent e) {
	BrainGraphDoc oldDoc = EditWorkSpace.labelPainter.getLabelDoc();
	// An existing document must agree to close first; a false result from canClose leaves the old
	// document in place and creates nothing.
	if (oldDoc != null && !oldDoc.canClose(
				Main.gui, EditWorkSpace.docManager, true)) {
	    return;
	}
	EditWorkSpace.labelPainter.setLabelDoc(new BrainGraphDoc());
    }
}
