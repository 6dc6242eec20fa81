// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core;

import cookxml.core.util.DocumentElement;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Decodes an XML document into objects with a tag library. The var object is "this" of the decode:
 * its fields are read and written by name. Failures are printed, never thrown.
 */
public class CookXml {
	private static boolean s_accessible;

	private final DocumentBuilder m_builder;
	private final TagLibrary m_tagLibrary;
	private final Object m_varObj;
	private final ClassLoader m_loader;

	public CookXml(DocumentBuilder builder, TagLibrary tagLibrary, Object varObj) {
		this(builder, tagLibrary, varObj, null);
	}

	protected CookXml(DocumentBuilder builder, TagLibrary tagLibrary, Object varObj, ClassLoader loader) {
		m_builder = builder;
		m_tagLibrary = tagLibrary;
		m_varObj = varObj;
		m_loader = loader;
	}

	/** When on, non-public fields of the var object (and of created objects) may be read and written. */
	public static void setDefaultAccessible(boolean accessible) {
		s_accessible = accessible;
	}

	public static boolean isDefaultAccessible() {
		return s_accessible;
	}

	TagLibrary getTagLibrary() {
		return m_tagLibrary;
	}

	Object getVarObj() {
		return m_varObj;
	}

	ClassLoader getClassLoader() {
		if (m_loader != null)
			return m_loader;
		ClassLoader l = Thread.currentThread().getContextClassLoader();
		return l != null ? l : CookXml.class.getClassLoader();
	}

	/** A classpath resource; a leading slash is ignored. */
	URL getResource(String path) {
		if (path.startsWith("/"))
			path = path.substring(1);
		URL url = getClassLoader().getResource(path);
		if (url == null && m_varObj != null && m_varObj.getClass().getClassLoader() != null)
			url = m_varObj.getClass().getClassLoader().getResource(path);
		return url != null ? url : CookXml.class.getClassLoader().getResource(path);
	}

	/** Decodes a classpath resource and returns the root element's object, or null on failure. */
	public Object xmlDecode(String path) {
		try {
			URL url = getResource(path);
			if (url == null)
				throw new java.io.FileNotFoundException("XML resource not found: " + path);
			DocumentBuilder builder = m_builder != null ? m_builder
				: DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc;
			InputStream in = url.openStream();
			try {
				doc = builder.parse(in, url.toString());
			} finally {
				in.close();
			}
			return decode(doc.getDocumentElement());
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/** Decodes an already parsed element as the root. */
	public Object xmlDecode(DocumentElement elm) {
		try {
			return decode(elm.getElement());
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private Object decode(Element root) {
		return new DecodeEngine(this).decode(null, root, null);
	}
}
