// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** An already parsed element to decode as a document root. */
public class DocumentElement {
	private final Element m_elm;

	public DocumentElement(Document doc, Element elm) {
		m_elm = elm;
	}

	public Element getElement() {
		return m_elm;
	}
}
