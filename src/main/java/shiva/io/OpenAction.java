package shiva.io;

import java.io.IOException;
import java.util.Map;

/**
 * After <code>DocManager</code> has opened a <code>Document</code> from a
 * {@link DocFilter source}, <code>OpenAction</code> defines
 * an action to be applied to that document.
 * @see DocManager#open
 */
public interface OpenAction
{
	/**
	 * Respond to document opening action by a user.
	 * @param manager DocManager that is handling the opening
	 * @param document opened document
	 * @param properties properties associated with the opening
	 */
	void fileOpened(DocManager manager, Document document, Map properties) throws IOException;
}
