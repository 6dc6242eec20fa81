// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.cookswing;

import cookxml.common.Common;
import cookxml.common.InheritableTagLibrary;
import cookxml.core.CookXml;
import cookxml.core.adder.DefaultAdder;
import cookxml.core.creator.DefaultCreator;
import cookxml.core.setter.DefaultSetter;
import cookxml.core.setter.DoNothingSetter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.*;

/** Decodes Swing layouts with the one shared, mutable Swing tag library. */
public class CookSwing extends CookXml {
	private static final InheritableTagLibrary s_tagLibrary = new InheritableTagLibrary();

	static {
		Object[] tags = { "frame", JFrame.class, "dialog", JDialog.class, "window", JWindow.class,
			"panel", JPanel.class, "button", JButton.class, "togglebutton", JToggleButton.class,
			"radiobutton", JRadioButton.class, "checkbox", JCheckBox.class, "label", JLabel.class,
			"textfield", JTextField.class, "passwordfield", JPasswordField.class,
			"formattedtextfield", JFormattedTextField.class, "textarea", JTextArea.class,
			"editorpane", JEditorPane.class, "textpane", JTextPane.class, "spinner", JSpinner.class,
			"combobox", JComboBox.class, "list", JList.class, "table", JTable.class, "tree", JTree.class,
			"scrollpane", JScrollPane.class, "splitpane", JSplitPane.class, "tabbedpane", JTabbedPane.class,
			"toolbar", JToolBar.class, "menubar", JMenuBar.class, "menu", JMenu.class, "menuitem", JMenuItem.class,
			"checkboxmenuitem", JCheckBoxMenuItem.class, "radiobuttonmenuitem", JRadioButtonMenuItem.class,
			"popupmenu", JPopupMenu.class, "slider", JSlider.class, "progressbar", JProgressBar.class,
			"layeredpane", JLayeredPane.class, "desktoppane", JDesktopPane.class,
			"internalframe", JInternalFrame.class, "buttongroup", ButtonGroup.class,
			"borderlayout", BorderLayout.class, "flowlayout", FlowLayout.class, "cardlayout", CardLayout.class,
			"gridbaglayout", GridBagLayout.class, "gridbagconstraints", GridBagConstraints.class,
			"gbc", GridBagConstraints.class, "spinnernumbermodel", SpinnerNumberModel.class };
		for (int i = 0; i < tags.length; i += 2)
			s_tagLibrary.setCreator((String) tags[i], DefaultCreator.getCreator((Class) tags[i + 1]));
		Common.setupCommonTags(s_tagLibrary);
		SwingCreator sc = new SwingCreator();
		// These creators read their attributes themselves.
		String[] own = { "boxlayout", "emptyborder", "etchedborder", "bevelborder", "lineborder", "rigidarea",
			"constraint" };
		for (int i = 0; i < own.length; ++i) {
			s_tagLibrary.setCreator(own[i], sc);
			s_tagLibrary.setSetter(own[i], null, DoNothingSetter.getInstance());
		}
		s_tagLibrary.setCreator("separator", sc);
		s_tagLibrary.setCreator("glue", sc);
		s_tagLibrary.setCreator("titledborder", sc);
		s_tagLibrary.setCreator("gridlayout", sc);
		s_tagLibrary.setSetter("gridlayout", "rows", DoNothingSetter.getInstance());
		s_tagLibrary.setSetter("gridlayout", "columns", DoNothingSetter.getInstance());
		s_tagLibrary.setSetter("gridlayout", "cols", DoNothingSetter.getInstance());
		s_tagLibrary.setAdder(null, DefaultAdder.getInstance());
		s_tagLibrary.setSetter(null, null, DefaultSetter.getInstance());
	}

	public CookSwing(Object varObj) {
		super(null, s_tagLibrary, varObj);
	}

	/** The loader finds the XML resource, icons and the classes named in the XML. */
	public CookSwing(Object varObj, ClassLoader loader) {
		super(null, s_tagLibrary, varObj, loader);
	}

	public static InheritableTagLibrary getSwingTagLibrary() {
		return s_tagLibrary;
	}
}
