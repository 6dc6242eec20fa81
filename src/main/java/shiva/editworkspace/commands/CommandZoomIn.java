/*
 * Zooms the edit workspace's current viewer in; when getViewer yields null, the command does
 * nothing.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.editworkspace.EditWorkSpace;
import shiva.sliceview.SliceViewPlugin;

public class CommandZoomIn extends ActionCommand {
    public void actionPerformed(ActionEvent e) {
	SliceViewPlugin viewer = EditWorkSpace.getViewer();
	if (viewer != null) {
	    viewer.zoomIn();
	}
    }
}
