/*
 * Modal dialog that asks the user to pick one item from a list of choices, shown as checkboxes
 * next to an icon and a message. The checkboxes share one ButtonGroup, and each checkbox's
 * ChoiceAction writes its choice into the shared m_selection field when activated. The OK button
 * disposes the dialog. getChoice builds the dialog, shows it and, once it closes, returns whatever
 * m_selection then holds. main is a small demo that prints the chosen item.
 */
package shiva.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ChoiceSelector extends JDialog
{
	/**
	 * Name/value pair; toString returns the name, which becomes the checkbox label.
	 */
	public static final class Choice
	{
		public final String name;
		public final int value;

		public Choice(String n, int v)
		{
			name = n;
			value = v;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	/**
	 * Bound to one choice; as an inner class it stores that choice in the enclosing dialog's
	 * m_selection each time its checkbox fires.
	 */
	private final class ChoiceAction implements ActionListener
	{
		private final Object m_toSelect;

		public ChoiceAction(Object toSelect)
		{
			m_toSelect = toSelect;
		}

		public void actionPerformed(ActionEvent e)
		{
			m_selection = m_toSelect;
		}
	}

	/**
	 * Starts as choices[selectedIndex] and is replaced by the choice of whichever checkbox was
	 * activated last.
	 */
	private Object m_selection;

	private ChoiceSelector(Frame parent,
	                       Object message, Object title, Icon icon,
	                       Object[] choices, int selectedIndex)
	{
		// title and message are turned into text with toString, so both must be non-null.
		super(parent, title.toString(), true);
		// Clicking the window's close control does nothing, so the dialog stays up until OK calls
		// dispose().
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		JPanel container = new JPanel(new BorderLayout());
		container.setBorder(BorderFactory.createEmptyBorder(10,10,5,10));
		setContentPane(container);
		container.add(new JLabel(icon), BorderLayout.WEST);
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		JLabel msgLabel = new JLabel(message.toString());
		msgLabel.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
		panel.add(msgLabel);
		int size = choices.length;
		JPanel panel2 = new JPanel();
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
		JCheckBox box;
		// The group makes the checkboxes mutually exclusive, so they act like radio buttons even
		// though they are drawn as checkboxes.
		ButtonGroup bg = new ButtonGroup();
		for (int i = 0; i < size; i++)
		{
			box = new JCheckBox(choices[i].toString(), i == selectedIndex);
			box.addActionListener(new ChoiceAction(choices[i]));
			bg.add(box);
			panel2.add(box);
		}
		// Presetting the selection means pressing OK without touching a box returns the
		// preselected choice. An empty array or an index outside 0..length-1 throws
		// ArrayIndexOutOfBoundsException here.
		m_selection = choices[selectedIndex];

		panel.add(panel2);
		panel.setBorder(BorderFactory.createEmptyBorder(0,10,10,0));
		container.add(panel, BorderLayout.CENTER);
		panel = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		panel.add(okButton);
		container.add(panel, BorderLayout.SOUTH);
		// The dialog is sized with pack() before it is centred, so setLocationRelativeTo works
		// from the final size.
		pack();
		setLocationRelativeTo(parent);
	}

	protected Object getSelected()
	{
		return m_selection;
	}

	public static Object getChoice(Frame parent, Object message,
	                               Object title, Icon icon, Object[] choices,
	                               int selectedIndex)
	{
		ChoiceSelector selector = new ChoiceSelector(parent, message, title, icon,
		                              choices, selectedIndex);
		// The dialog is modal, so setVisible(true) blocks until OK disposes it; only then is the
		// selection read.
		selector.setVisible(true);
		return selector.getSelected();
	}

	public static void main(String[] args)
	{
		// Two choices with index 1 preselected; the result prints as "16 bit" unless the user
		// picks the other box.
		Choice[] list = {
			new Choice("8 bit", 0),
			new Choice("16 bit", 1)
		};
		System.out.println(
			  ChoiceSelector.getChoice(null, 
			                   "Paint volume data type:", "Please make a selection",
			                   UIManager.getIcon("OptionPane.questionIcon"),
			                   list, 1));
	}
}
