package shiva.core;

import javax.swing.AbstractAction;

import shiva.interfaces.Command;

/**
 * Extends an AbstractAction class to use it as a Command.
 */
public abstract class ActionCommand extends AbstractAction implements Command {
}
