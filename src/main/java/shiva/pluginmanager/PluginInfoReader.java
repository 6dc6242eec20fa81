package shiva.pluginmanager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a plugin's plugin.xml with DOM. The root "plugin" has the attributes name and version
 * and the children dependency (name, type="soft" for an optional one), classpath (path), start
 * (class, config), commands and workspace; the last two are kept as elements for later decoding.
 */
public final class PluginInfoReader {
	private static final PluginInfoReader s_instance = new PluginInfoReader();

	private PluginInfoReader() {
	}

	public static PluginInfoReader getReader() {
		return s_instance;
	}

	/**
	 * Any failure, including a root that is not a named plugin, is reported as IOException.
	 */
	public PluginInfo open(URL baseURL, URL tocURL, Hashtable properties)
		throws IOException
	{
		Element root;
		try {
			InputStream is = tocURL.openStream();
			try {
				root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
			} finally {
				is.close();
			}
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IOException(tocURL + ": " + ex.getMessage(), ex);
		}
		String name = root.getAttribute("name");
		if (!"plugin".equals(root.getTagName()) || name.length() == 0) {
			throw new IOException(tocURL + ": not a plugin description");
		}

		PluginInfo info = new PluginInfo(properties);
		info.setPluginName(name);
		info.setVersion(new Version(root.getAttribute("version")));
		info.setProperty(PluginInfoUtils.BASE_URL, baseURL);

		LinkedList hard = new LinkedList();
		LinkedList soft = new LinkedList();
		LinkedList paths = new LinkedList();
		LinkedList workspaces = new LinkedList();
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element)) {
				continue;
			}
			Element elm = (Element)node;
			String tag = elm.getTagName();
			if ("dependency".equals(tag)) {
				("soft".equals(elm.getAttribute("type")) ? soft : hard).add(elm.getAttribute("name"));
			} else if ("classpath".equals(tag)) {
				paths.add(elm.getAttribute("path"));
			} else if ("start".equals(tag)) {
				String config = elm.hasAttribute("config") ? elm.getAttribute("config") : null;
				info.addStartInfo(new StartInfo(elm.getAttribute("class"), config));
			} else if ("commands".equals(tag)) {
				info.setProperty(PluginInfoUtils.COMMAND_ELM, elm);
			} else if ("workspace".equals(tag)) {
				workspaces.add(elm);
			}
		}
		info.setProperty(PluginInfoUtils.HARD_DEPENDENCIES, hard);
		info.setProperty(PluginInfoUtils.SOFT_DEPENDENCIES, soft);
		if (paths.size() > 0) {
			info.setProperty(PluginInfoUtils.CLASS_PATHS, paths);
		}
		if (workspaces.size() > 0) {
			info.setProperty(PluginInfoUtils.WORKSPACE_ELM, workspaces);
		}
		return info;
	}

	/**
	 * A dotted version compared number by number, so 1.10 is newer than 1.9; a part that is not
	 * a number compares as text.
	 */
	private static final class Version implements Comparable {
		private final String m_text;
		private final String[] m_parts;

		Version(String text) {
			m_text = text;
			m_parts = text.length() == 0 ? new String[0] : text.split("\\.");
		}

		public int compareTo(Object obj) {
			String[] other = ((Version)obj).m_parts;
			for (int i = 0; i < m_parts.length && i < other.length; i++) {
				int c;
				try {
					c = Long.compare(Long.parseLong(m_parts[i]), Long.parseLong(other[i]));
				} catch (NumberFormatException ex) {
					c = m_parts[i].compareTo(other[i]);
				}
				if (c != 0) {
					return c;
				}
			}
			return m_parts.length - other.length;
		}

		public String toString() {
			return m_text;
		}
	}
}
