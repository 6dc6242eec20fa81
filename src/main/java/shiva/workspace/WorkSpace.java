/*
 * Contract WorkSpaceManager uses to hide the old workspace and show the new.
 */
package shiva.workspace;

public interface WorkSpace {
	void showWorkSpace();
	void hideWorkSpace();
}
