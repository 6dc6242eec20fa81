/*
 * A singleton command that runs save-as on the label painter's current label document.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.editworkspace.EditWorkSpace;

public class CommandSaveAsLabel extends ActionCommand {
    private static final ActionCommand s_instance =
	new CommandSaveAsLabel();

    public static ActionCommand getInstance() {
	return s_instance;
    }

    private CommandSaveAsLabel() {
	
    }
    
    public void actionPerformed(ActionEvent event) {
	try {
	    // The document goes to saveAs just as getLabelDoc returns it, with no null check here;
	    // exceptions are printed and swallowed.
	    EditWorkSpace.docManager.saveAs(EditWorkSpace.labelPainter.getLabelDoc());
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
}
