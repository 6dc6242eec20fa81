// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.common;

import cookxml.cookswing.SwingCreator;
import cookxml.core.setter.DefaultSetter;
import cookxml.core.setter.DoNothingSetter;

/** Generic tags shared by tag libraries. */
public class Common {
	/** Adds object (class attribute: any class with a no-arg constructor) and string (value attribute). */
	public static void setupCommonTags(InheritableTagLibrary tl) {
		SwingCreator sc = new SwingCreator();
		tl.setCreator("object", sc);
		tl.setSetter("object", "class", DoNothingSetter.getInstance());
		tl.setCreator("string", sc);
		tl.setSetter("string", null, DoNothingSetter.getInstance());
	}

	/**
	 * Lets attribute &lt;simple name of listenerClass&gt; (lower case) of tag name a variable holding
	 * the listener, added with add&lt;SimpleName&gt;.
	 */
	public static void addListenerSetter(InheritableTagLibrary tl, String tag, Class listenerClass) {
		tl.setSetter(tag, listenerClass.getSimpleName().toLowerCase(), DefaultSetter.getInstance());
	}
}
