/*
 * Opens a VolumeBuffer inside the construct method of a shiva SwingWorker, passing the document
 * manager a properties table whose openAction entry selects the overlay volume action.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import shiva.core.ActionCommand;
import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.openaction.OpenVolumeAction;
import shiva.util.SwingWorker;
import shiva.volume.VolumeBuffer;

public class CommandOpenDataVolume extends ActionCommand {
    public void actionPerformed(ActionEvent event) {
	SwingWorker worker = new SwingWorker() {
		public Object construct() {
		    try {
			// A new table is built on each call, holding only the openAction key.
			Hashtable properties = new Hashtable();
			properties.put("openAction",
				       OpenVolumeAction.openOverlayVolumeAction);
			EditWorkSpace.docManager.open(
			    Main.gui, VolumeBuffer.class, properties);
		    } catch (Exception ex) {
			ex.printStackTrace();
		    }
		    // construct returns null because nothing uses the opened document afterward.
		    return null;
		}
	    };
	worker.start();
    }
}
