package shiva.interfaces;

/**
 * Lets a component veto shutdown.
 */
public interface SystemExitAction
{
	/**
	 * Method doExit returns wether system should really quit.
	 * If it returns false, system should not quit.
	 */
	public boolean doExit ();
}
