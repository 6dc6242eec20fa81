// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.cookformlayout;

import cookxml.common.InheritableTagLibrary;

/** FormLayout is not on this build's class path; layouts use the Swing tags (gridbaglayout etc.). */
public class CookFormLayout {
	public static void setupTagLibrary(InheritableTagLibrary tl) {
	}
}
