/*
 * Menu item that opens its URL through OpenBrowser when chosen.
 */
package shiva.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class URLMenuItem extends JMenuItem 
{
	private String m_url;

	public URLMenuItem()
	{
		addActionListener(m_urlAction);
	}

	public void setURL(String url)
	{
		m_url = url;
	}

	private final ActionListener m_urlAction = new ActionListener() 
	{
		public void actionPerformed(ActionEvent e) 
		{
			// The URL is read at click time, so setURL may change it later; it is null if never
			// set.
			OpenBrowser.displayURL(m_url);
		}
	};
}
