/*
 * Saves in place each mask volume that VolumeBufferUtils finds in the root composite, one after
 * another.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.editworkspace.EditWorkSpace;
import shiva.io.DocManager;
import shiva.util.VolumeBufferUtils;
import shiva.volume.VolumeBuffer;

public class CommandSaveMaskVolume extends ActionCommand {
    public void actionPerformed(ActionEvent event) {
	try {
	    DocManager manager = EditWorkSpace.docManager;
	    VolumeBuffer[] vbs = VolumeBufferUtils.getMaskVolumes
		(EditWorkSpace.rootComposite);
	    for (int i = 0; i < vbs.length; ++i) {
		// The loop stops at the first false: with three masks and a false from the second, the
		// third is not saved.
		if (!manager.save(vbs[i])) {
		    return;
		}
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
}
