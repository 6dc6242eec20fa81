package shiva.ui;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A split pane whose divider has no border.
 */
public class UIFSplitPane extends JSplitPane
{
	public UIFSplitPane()
	{
		super();
	}

	/**
	 * A new look and feel gives the divider its border back, so it is removed again here.
	 */
	@Override
	public void updateUI()
	{
		super.updateUI();
		if (getUI() instanceof BasicSplitPaneUI)
			((BasicSplitPaneUI)getUI()).getDivider().setBorder(null);
	}
}
