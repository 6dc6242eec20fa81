package shiva.ui;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A split pane whose divider border can be hidden; it is hidden by default.
 */
public class UIFSplitPane extends JSplitPane
{
	private boolean m_dividerBorderVisible = false;

	public UIFSplitPane()
	{
		super();
	}

	public boolean isDividerBorderVisible()
	{
		return m_dividerBorderVisible;
	}

	public void setDividerBorderVisible(boolean visible)
	{
		m_dividerBorderVisible = visible;
		updateUI();
	}

	/**
	 * A new look and feel gives the divider its border back, so it is removed again here.
	 */
	@Override
	public void updateUI()
	{
		super.updateUI();
		if (!m_dividerBorderVisible && (getUI() instanceof BasicSplitPaneUI))
			((BasicSplitPaneUI)getUI()).getDivider().setBorder(null);
	}
}
