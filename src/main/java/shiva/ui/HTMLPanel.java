/*
 * Read-only HTML view whose activated links are opened through OpenBrowser. setResource loads a
 * page from the class path.
 */
package shiva.ui;

import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HTMLPanel extends JEditorPane
{
	/**
	 * Stateless, so a single listener is shared by every panel.
	 */
	private static final HyperlinkListener s_browserHandler =
		new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e)
			{
				// Hover enter and exit events are ignored; only a click opens the browser.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
				{
					// String concatenation turns the URL into text; a null URL becomes the text
					// "null".
					OpenBrowser.displayURL(""+e.getURL());
				}
			}
		};
		
	public HTMLPanel()
	{
		setContentType("text/html");
		setEditable(false);
		addHyperlinkListener(s_browserHandler);
		setBorder(new EmptyBorder(0,0,0,0));
	}

	public void setResource(String rc) throws IOException
	{
		// The resource is resolved relative to this class's package unless the path starts with
		// "/".
		setPage(getClass().getResource(rc));
	}
}
