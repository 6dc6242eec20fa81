/*
 * A toggle that starts from SliceView's static dragUpdate flag and broadcasts its new selected
 * state as a ShivaDragUpdateEvent through the root composite.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ToggleCommand;
import shiva.editworkspace.EditWorkSpace;
import shiva.event.ShivaDragUpdateEvent;
import shiva.sliceview.SliceView;

public class CommandDragUpdate extends ToggleCommand {
    public CommandDragUpdate() {
	setSelected(SliceView.dragUpdate);
    }
    
    public void actionPerformed(ActionEvent e) {
	// It does not write SliceView.dragUpdate itself; only the event carries the new state.
	boolean b = isSelected();
	EditWorkSpace.rootComposite.fireShivaEvent(
	    new ShivaDragUpdateEvent(b));
    }
}
