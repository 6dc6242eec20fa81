package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.editworkspace.EditWorkSpace;
import shiva.viewworkspace.ViewWorkSpace;

public class CommandSaveComposite extends ActionCommand {
    public void actionPerformed(ActionEvent e) {
	// Saves the view workspace's root composite; the boolean result is ignored.
	EditWorkSpace.docManager.save(ViewWorkSpace.rootComposite);
    }
}
