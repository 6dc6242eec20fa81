/*
 * Opens a document through the shared document manager on a new thread, with no type and no
 * properties, so actionPerformed returns at once.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;

public class CommandOpen extends ActionCommand {
    public void actionPerformed(ActionEvent event) {
	Thread worker = new Thread() {
		public void run() {
		    try {
			EditWorkSpace.docManager.open(
			    Main.gui, null, null);
		    } catch (Exception ex) {
			// Failures are only printed, because nothing waits for this thread's result.
			ex.printStackTrace();
		    }
		}
	    };
	worker.start();
    }
}
