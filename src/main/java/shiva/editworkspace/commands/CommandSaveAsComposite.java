package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.editworkspace.EditWorkSpace;
import shiva.viewworkspace.ViewWorkSpace;

public class CommandSaveAsComposite extends ActionCommand {
    public void actionPerformed(ActionEvent e) {
	// Targets the view workspace's root composite through the shared document manager.
	EditWorkSpace.docManager.saveAs(ViewWorkSpace.rootComposite);
    }
}
