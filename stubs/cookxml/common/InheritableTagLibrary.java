// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.common;

import cookxml.core.TagLibrary;

/** A tag library that falls back, live, to a parent library for everything it lacks. */
public class InheritableTagLibrary extends TagLibrary {
	private final TagLibrary m_parent;

	public InheritableTagLibrary() {
		this(null);
	}

	public InheritableTagLibrary(TagLibrary parent) {
		m_parent = parent;
	}

	protected TagLibrary getParent() {
		return m_parent;
	}
}
