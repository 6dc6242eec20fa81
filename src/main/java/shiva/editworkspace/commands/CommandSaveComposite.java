package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.editworkspace.EditWorkSpace;

public class CommandSaveComposite extends ActionCommand {
    public void actionPerformed(ActionEvent e) {
	// Saves the edit workspace's root composite; the boolean result is ignored.
	EditWorkSpace.docManager.save(EditWorkSpace.rootComposite);
    }
}
