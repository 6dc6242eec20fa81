/*
 * Opens a VolumeBuffer on the calling thread, with a properties table whose openAction entry is
 * the mask action instead of the overlay action that CommandOpenDataVolume uses.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import shiva.core.ActionCommand;
import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.openaction.OpenVolumeAction;
import shiva.volume.VolumeBuffer;

public class CommandOpenMaskVolume extends ActionCommand {
    public void actionPerformed(ActionEvent event) {
	try {
	    Hashtable properties = new Hashtable();
	    // The openAction entry selects the mask action from the edit workspace's OpenVolumeAction.
	    properties.put("openAction",
			   OpenVolumeAction.openMaskVolumeAction);
	    // Exceptions are printed and swallowed, so nothing reports a failed open to the caller.
	    EditWorkSpace.docManager.open(
		Main.gui, VolumeBuffer.class, properties);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
}
