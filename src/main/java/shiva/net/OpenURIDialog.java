/*
 * Dialog built by CookSwing from an XML resource that asks for a URI and reports whether one with
 * a scheme was entered. Decoding reads and fills this object's public fields and wires the two
 * public listeners, so those names must match what the XML resource refers to. The open action
 * parses the trimmed text and disposes the dialog only when the URI has a scheme; cancel clears
 * the URI and disposes. open() shows the dialog through invokeAndWait and then turns the stored
 * URI into CANCEL_OPTION or APPROVE_OPTION, after which getURI() returns it.
 */
package shiva.net;

import cookxml.cookswing.CookSwing;
import cookxml.core.CookXml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import shiva.taglibrary.ShivaTagLibrary;

class OpenURIDialog {
	public static final int CANCEL_OPTION = 0;
	public static final int APPROVE_OPTION = 1;

	private static final String XML_RC = "shiva/net/openuridialog.xml";

	private final URIDocManager m_urlDocManager;
	private final JDialog m_dialog;

	// -- accessible for reading in the xml decoding --
	public String invalidURIMessage;
	public String invalidURIMessageTitle;
	public JTextComponent gui_uriInput;

	// -- private --

	private URI m_uri;

	// -- actions --

	public ActionListener gui_openAction = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String input = gui_uriInput.getText();
			input = input.trim();
			// Blank input is ignored without any message, and the dialog stays open.
			if (input.length() == 0) {
				return;
			}
			try {
				m_uri = new URI(input);
				String scheme = m_uri.getScheme();
				// A relative URI such as "docs/a.txt" parses but has no scheme, so it is rejected
				// here through the catch below.
				if (scheme == null) {
					throw new IllegalArgumentException("Invalid scheme: " + scheme);
				}
				m_dialog.dispose();
			} catch (Exception ex) {
				// The dialog is left open so the input can be corrected; the rejected URI is not kept.
				m_uri = null;
				JOptionPane.showConfirmDialog(m_dialog, invalidURIMessage + ": " + input, invalidURIMessageTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
	};

	public ActionListener gui_cancelAction = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			m_uri = null;
			m_dialog.dispose();
		}
	};

	// -- constructor --

	public OpenURIDialog(URIDocManager urlDocManager) {
		m_urlDocManager = urlDocManager;
		CookSwing cs = new CookSwing(this);
		// The listener fields are set by their initializers before this body runs, so decoding can
		// already read them.
		m_dialog = (JDialog)cs.xmlDecode(XML_RC);
	}

	// -- public --

	public int open() {
		// A URI of an earlier open must not count when the window is closed without one.
		m_uri = null;
		try {
			// invokeAndWait lets callers on other threads use open(), but it refuses to run when
			// called from the event dispatch thread itself.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					System.out.println("m_dialog = " + m_dialog);
					m_dialog.setVisible(true);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			return CANCEL_OPTION;
		}
		// Only the open action leaves a non-null URI, so a URI that was rejected, cancelled or
		// never entered gives CANCEL_OPTION.
		return (m_uri == null ? CANCEL_OPTION : APPROVE_OPTION);
	}

	public URI getURI() {
		return m_uri;
	}

	// -- MAIN -- for testing only

	public static void main(String[] args) {
		// The standalone run registers the tag library and accessible decoding before any dialog
		// is built, then prints the chosen URI or null.
		ShivaTagLibrary.start();
		CookXml.setDefaultAccessible(true);
		URIDocManager dm = new URIDocManager();
		OpenURIDialog openDialog = new OpenURIDialog(dm);
		openDialog.open();
		System.out.println(openDialog.getURI());
		System.exit(0);
	}
}
