/*
 * A singleton command that opens a BrainGraphDoc through the document manager on the calling
 * thread, unlike the open commands that start a thread.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.braingraph.BrainGraphDoc;
import shiva.core.ActionCommand;
import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;
import shiva.io.Document;

public class CommandOpenLabel extends ActionCommand {
    private static final ActionCommand s_instance =
	new CommandOpenLabel();

    public static ActionCommand getInstance() {
	return s_instance;
    }

    private CommandOpenLabel() {
	
    }
    
    public void actionPerformed(ActionEvent event) {
	try {
	    // The returned document is only checked for null here and is not passed to the label
	    // painter.
	    Document doc = EditWorkSpace.docManager.open(
		Main.gui, BrainGraphDoc.class, null);
	    if (doc == null) {
		return;
	    }
	} catch (Exception ex) {
	    // Exceptions from the open are printed and swallowed, so the action does not fail outward.
	    ex.printStackTrace();
	}
    }
}
