package shiva.io;

import java.util.Map;

/**
 * An open action which does nothing.
 *
 * @see OpenAction
 */
public class DoNothingOpenAction implements OpenAction
{
	/**
	 * Stateless, so one shared instance serves all callers.
	 */
	private static final DoNothingOpenAction m_instance = new DoNothingOpenAction ();

	public static DoNothingOpenAction getInstance ()
	{
		return m_instance;
	}

	private DoNothingOpenAction ()
	{
	}

	/**
	 * Do nothing here.
	 */
	public void fileOpened ( final DocManager docManager, final Document doc, final Map doneOptions )
	{
	}
}
