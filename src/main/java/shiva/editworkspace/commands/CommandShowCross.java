/*
 * A toggle that mirrors SliceView's static showCross flag: it starts from the flag, and each
 * activation writes the new state back and broadcasts a ShivaShowCrossEvent through the root
 * composite.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ToggleCommand;
import shiva.editworkspace.EditWorkSpace;
import shiva.event.ShivaShowCrossEvent;
import shiva.sliceview.SliceView;

public class CommandShowCross extends ToggleCommand {
    public CommandShowCross() {
	setSelected(SliceView.showCross);
    }
    
    public void actionPerformed(ActionEvent e) {
	boolean b = isSelected();
	// The static is set before the event fires.
	SliceView.showCross = b;
	EditWorkSpace.rootComposite.fireShivaEvent(
	    new ShivaShowCrossEvent(b));
    }
}
