/*
 * Opens a CompositeSource document on a new thread, with Main.getParentFrame() as the parent
 * rather than Main.gui.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;
import shiva.volume.CompositeSource;

public class CommandOpenComposite extends ActionCommand {
    public void actionPerformed(ActionEvent event) {
	new Thread() {
		public void run() {
		    try {
			EditWorkSpace.docManager.open(
			    Main.getParentFrame(), CompositeSource.class, null);
		    } catch (Exception ex) {
			// Exceptions stay inside the thread and are printed; actionPerformed never sees them.
			ex.printStackTrace();
		    }
		}
	    }.start();
    }
}
