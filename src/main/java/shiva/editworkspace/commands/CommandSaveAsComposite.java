package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.editworkspace.EditWorkSpace;

public class CommandSaveAsComposite extends ActionCommand {
    public void actionPerformed(ActionEvent e) {
	// Targets the edit workspace's root composite through the shared document manager.
	EditWorkSpace.docManager.saveAs(EditWorkSpace.rootComposite);
    }
}
