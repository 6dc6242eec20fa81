package shiva.editworkspace.commands;

import java.awt.Component;
import java.awt.event.ActionEvent;

import shiva.core.ToggleCommand;
import shiva.editworkspace.EditWorkSpace;
import shiva.sliceview.SliceViewPlugin;

public class CommandSetHighResolution extends ToggleCommand {
    public void actionPerformed(ActionEvent e) {
	SliceViewPlugin viewer = EditWorkSpace.getViewer();
	// No viewer may be present, as for the zoom commands; the command then does nothing, and the
	// toggle goes back off so that it does not show a state no view has.
	if (viewer == null) {
	    setSelected(false);
	    return;
	}
	// Off stores null, not FALSE; the viewer must be a Component for the repaint cast.
	viewer.setProperty("highResolution",
			      isSelected() ? Boolean.TRUE : null);
	((Component) viewer).repaint();
    }
}
