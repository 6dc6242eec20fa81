/*
 * Removes the layers of the edit workspace's root composite one at a time, always taking index 0,
 * until its size is zero.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.editworkspace.EditWorkSpace;
import shiva.volume.CompositeLayer;
import shiva.volume.CompositeSource;

public class CommandCloseAllVolumes extends ActionCommand {
    public void actionPerformed(ActionEvent e) {
	CompositeSource compSrc = EditWorkSpace.rootComposite;
	while (compSrc.size() > 0) {
	    CompositeLayer layer = compSrc.getLayer(0);
	    compSrc.removeLayer(layer);
	}
	// This runs once, after all the removals, and not once per layer.
	compSrc.layerChangeFinished();
    }
}
