package shiva.workspace;

import java.awt.event.ActionEvent;

import shiva.core.ToggleCommand;

/**
 * A command that manages the active state of a WorkSpace
 * 
 */
public class WorkSpaceCreator extends ToggleCommand {
	private final String m_wsName;

	/**
	 * Create a command for a WorkSpace.
	 */
	public WorkSpaceCreator(String wsName) {
		m_wsName = wsName;
	}

	/**
	 * This ToggleCommand acts as a radio button.
	 */
	public void actionPerformed(ActionEvent e) {
		// Only selection acts. The previous workspace's command is cleared by WorkSpaceManager
		// during the switch.
		if(isSelected()) {
			WorkSpaceManager.setCurrentWorkSpace(m_wsName);
		}
	}

	public String toString() {
		return "Creator for workspace: " + m_wsName; 
	}
}
