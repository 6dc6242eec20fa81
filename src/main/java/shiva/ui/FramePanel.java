package shiva.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel with a title bar above one content component. Components added to it, as an XML
 * child is, become the content.
 */
public class FramePanel extends JPanel
{
	private final JLabel m_titleLabel = new JLabel();
	private final BackgroundPainterPanel m_header = new BackgroundPainterPanel();
	private Component m_content;

	public FramePanel()
	{
		super(new BorderLayout());
		m_header.setLayout(new BorderLayout());
		m_header.setBackgroundPainter(new PlasticBackgroundPainter());
		m_titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		m_header.add(m_titleLabel, BorderLayout.CENTER);
		add(m_header);
		setBorder(new LightBevelBorder());
	}

	public void setTitle(String title)
	{
		m_titleLabel.setText(title);
	}

	public Component getContent()
	{
		return m_content;
	}

	/**
	 * Replaces the previous content; null leaves the title bar alone.
	 */
	public void setContent(Component content)
	{
		if (m_content != null)
			super.remove(m_content);
		m_content = content;
		if (content != null)
			super.addImpl(content, BorderLayout.CENTER, -1);
		revalidate();
		repaint();
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index)
	{
		// Only the title bar is placed by this panel itself; anything else is the content.
		if (comp == m_header)
			super.addImpl(comp, BorderLayout.NORTH, index);
		else
			setContent(comp);
	}
}
