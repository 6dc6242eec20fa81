/*
 * Plugin that configures commands that are already registered, using XML. The tag library maps
 * "commands" to this class, "command" to CommandHelper and "group" to GroupHelper, so decoding
 * fills helper fields from attributes and passes each command helper to an add method. add()
 * copies the icon, label, mnemonic, description and tool tip onto the ActionCommand found by name.
 * start() decodes a file and read() a DOM element, both through the library that the static block
 * sets up once.
 */
package shiva.pluginmanager;

import cookxml.cookswing.converter.ImageIconConverter;
import cookxml.core.CookXml;
import cookxml.core.NoAdd;
import cookxml.core.TagLibrary;
import cookxml.core.adder.DefaultAdder;
import cookxml.core.creator.DefaultCreator;
import cookxml.core.setter.DefaultSetter;
import cookxml.core.util.DocumentElement;

import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilderFactory;

import shiva.core.ActionCommand;
import shiva.core.Main;
import shiva.core.ToggleCommand;
import shiva.interfaces.ShivaPlugin;
import shiva.ui.CommandGroup;

public final class CommandLoader implements ShivaPlugin {

	public static final String PLUGIN_DESCRIPTION = "Command Resource Loader";

	/**
	 * Holder filled from a command tag's attributes; a field left null leaves the matching command
	 * value unchanged.
	 */
	public static class CommandHelper {
		public String name;
		public ImageIcon icon;
		public ImageIcon disabledIcon;
		public String text;
		public String description;
		public String toolTip;
	}

	// -- plugin specific --

	public static class GroupHelper implements NoAdd {
		/**
		 * Each group tag creates its own helper and CommandGroup, so toggles under different group
		 * tags are grouped separately.
		 */
		private final CommandGroup m_group = new CommandGroup();

		public void add(CommandHelper commandHelper) {
			ActionCommand cmd = CommandLoader.add(commandHelper);
			// Only toggle commands join the group; an unknown name makes add() return null and is
			// skipped.
			if (cmd!=null && cmd instanceof ToggleCommand) {
				m_group.add((ToggleCommand)cmd);
			}
		}
	}

	private static TagLibrary s_tagLib = new TagLibrary();
	static {
		setupPluginTags(s_tagLib);
	}

	private static void setupPluginTags(TagLibrary tagLibrary) {
		tagLibrary.setCreator("commands", DefaultCreator.getCreator(CommandLoader.class));
		tagLibrary.setCreator("command", DefaultCreator.getCreator(CommandHelper.class));
		tagLibrary.setCreator("group", DefaultCreator.getCreator(GroupHelper.class));

		tagLibrary.setAdder(null, DefaultAdder.getInstance());

		tagLibrary.setSetter("command", null, DefaultSetter.getInstance());

		// Lets icon attributes be converted into ImageIcon values.
		tagLibrary.setConverter(ImageIcon.class, ImageIconConverter.getInstance());
	}

	public static ActionCommand add(CommandHelper commandHelper) {
		String cmdName = commandHelper.name;
		ActionCommand cmd = (ActionCommand)Main.getCommand(cmdName);
		ImageIcon normIcon = commandHelper.icon;
		ImageIcon disabledIcon = commandHelper.disabledIcon;
		String label = commandHelper.text;
		String descript = commandHelper.description;
		String toolTip = commandHelper.toolTip;

		// An unknown name is logged and all of the helper's values are dropped.
		if (cmd == null) {
			System.err.println("Unknown command: " + cmdName);
			return null;
		}

		if (normIcon != null) {
			cmd.putValue(cmd.SMALL_ICON, normIcon);
		}

		// Worked example: "&Open" sets the name "Open" and the mnemonic 'O'; a label without a
		// usable '&' is stored unchanged and no mnemonic is set.
		if (label != null) {
			CommandInfo info = getCommandInfo(label);
			if (info == null) {
				cmd.putValue(cmd.NAME, label);
			} else {
				cmd.putValue(cmd.NAME, info.text);
				// The character is stored exactly as typed, so "E&xit" gives the lowercase 'x'.
				cmd.putValue(cmd.MNEMONIC_KEY, new Integer(info.mnemonicKey));
			}
		}

		if (descript != null) {
			cmd.putValue(cmd.LONG_DESCRIPTION, descript);
		}

		if (toolTip != null) {
			cmd.putValue(cmd.SHORT_DESCRIPTION, toolTip);
		}

		return cmd;
	}

	/**
	 * Each call builds a fresh CookXml over the shared tag library; any failure is printed and not
	 * rethrown.
	 */
	public static void start(String configFile) {
		try {
			CookXml cookXml = new CookXml(
				DocumentBuilderFactory.newInstance().newDocumentBuilder(),
				s_tagLib,
				null
			);
			cookXml.xmlDecode(configFile);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void read(DocumentElement elm) {
		try {
			CookXml cookXml = new CookXml(
				DocumentBuilderFactory.newInstance().newDocumentBuilder(),
				s_tagLib,
				null
			);
			cookXml.xmlDecode(elm);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// ----------------
	// -- COMMAND INFO --
	// ----------------

	private static class CommandInfo {
		public final String text;
		public final char mnemonicKey;
		public CommandInfo(String text, char mnemonicKey) {
			this.text = text;
			this.mnemonicKey = mnemonicKey;
		}
	}

	// the character following '&' in the label becomes the mnemonic key
	private static CommandInfo getCommandInfo(String label) {
		int codeIndex = label.indexOf("&");
		// No '&', or an '&' as the last character as in "Save&", returns null.
		if (codeIndex < 0 || label.length() <= codeIndex +1) {
			return null;
		}
		char key = label.charAt(codeIndex+1);
		// Only the first '&' is removed: "A&B&C" becomes "AB&C" with key 'B'.
		String text = label.substring(0, codeIndex) + label.substring(codeIndex+1);
		return new CommandInfo(text, key);
	}

}
