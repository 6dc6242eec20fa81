/*
 * A singleton command that saves the label painter's current label document in place through the
 * document manager.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.editworkspace.EditWorkSpace;

public class CommandSaveLabel extends ActionCommand {
    private static final ActionCommand s_instance =
	new CommandSaveLabel();

    public static ActionCommand getInstance() {
	return s_instance;
    }

    private CommandSaveLabel() {
	
    }
    
    public void actionPerformed(ActionEvent event) {
	try {
	    // The boolean result is ignored and exceptions are printed, so this command shows no
	    // status message.
	    EditWorkSpace.docManager.save(
		EditWorkSpace.labelPainter.getLabelDoc());
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
}
