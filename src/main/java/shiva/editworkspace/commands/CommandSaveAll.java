/*
 * Saves in place each VolumeBuffer source among the root composite's layers, then the label
 * document, and stops at the first save that returns false; saveAll is static so callers can use
 * it without an instance.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.braingraph.BrainGraphDoc;
import shiva.core.ActionCommand;
import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;
import shiva.volume.CompositeLayer;
import shiva.volume.CompositeSource;
import shiva.volume.VolumeBuffer;

public class CommandSaveAll extends ActionCommand {
    public void actionPerformed(ActionEvent e) {
	saveAll();
    }

    public static void saveAll() {
	CompositeSource src = EditWorkSpace.rootComposite;
	// The size is read once; null layers and layers whose source is not a VolumeBuffer are
	// skipped.
	int size = src.size();
	for (int i = 0; i < size; ++i) {
	    CompositeLayer layer = src.getLayer(i);
	    if (layer == null) {
		continue;
	    }
	    if (layer.getSource() instanceof VolumeBuffer) {
		VolumeBuffer vb =
		    (VolumeBuffer) layer.getSource();
		if (!EditWorkSpace.docManager.save(vb)) {
		    return;
		}
	    }
	}
	BrainGraphDoc doc = 
	    EditWorkSpace.labelPainter.getLabelDoc();
	if (doc != null && !EditWorkSpace.docManager.save(doc)) {
	    return;
	}
	// Reached only when every save returned true, for example two volume layers and a label
	// document all saved.
	Main.setStatus("all files are saved.");
    }
}
