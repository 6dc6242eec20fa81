/*
 * Plugin entry that installs the JGoodies Plastic look and feel, except on the Mac. The XP variant
 * is used on Windows XP and the 3D variant elsewhere. After the look and feel is set, CookSwing's
 * "menubar" and "toolbar" tags are pointed at local subclasses that mark each new bar as 3D. Any
 * failure is printed to stderr rather than thrown.
 */
package shiva.ui;

import com.jgoodies.looks.LookUtils;
import com.jgoodies.looks.Options;

import cookxml.common.InheritableTagLibrary;
import cookxml.cookswing.CookSwing;
import cookxml.core.creator.DefaultCreator;

import java.awt.Dimension;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import shiva.core.Main;
import shiva.interfaces.ShivaPlugin;

public class JGoodiesLFLoader implements ShivaPlugin
{
	public static final String PLUGIN_DESCRIPTION
		= "JGoodies  look and feel." ;

	public static void start(String config)
	{
		if (Main.isRunningMac)
		{
			// Not loaded on the Mac
			return;
		}
		// Only the exact string "true" gives true; null and any other value give false.
		boolean windowsSpecific = "true".equals(config);
		loadJGoodiesLF(windowsSpecific);
	}

	public static void loadJGoodiesLF(boolean windowsSpecific)
	{
		// This UIManager entry is placed before the look and feel is installed.
		UIManager.put("Application.useSystemFontSettings", Boolean.TRUE);
		Options.setDefaultIconSize(new Dimension(16, 16));
		String lafName = LookUtils.IS_OS_WINDOWS_XP
		    ? "com.jgoodies.looks.plastic.PlasticXPLookAndFeel"
			: "com.jgoodies.looks.plastic.Plastic3DLookAndFeel";
		try {
			UIManager.setLookAndFeel(lafName);

			// Because this is in the same try block, the tag creators are registered only if
			// setLookAndFeel succeeded.
			InheritableTagLibrary tagLibrary = CookSwing.getSwingTagLibrary();
			tagLibrary.setCreator("menubar",
				DefaultCreator.getCreator( LFMenuBar.class ));
			tagLibrary.setCreator("toolbar",
				DefaultCreator.getCreator( LFToolBar.class ));
		} catch (Exception e) {
			System.err.println("Can't set look & feel:" + e);
		}
	}

	/**
	 * Menu bar that sets the "Plastic.is3D" client property on itself.
	 */
	public static class LFMenuBar extends JMenuBar
	{
		public LFMenuBar()
		{
			putClientProperty("Plastic.is3D", Boolean.TRUE);		
		}	
	}

	/**
	 * Toolbar that sets the same "Plastic.is3D" client property on itself.
	 */
	public static class LFToolBar extends JToolBar
	{
		public LFToolBar()
		{
			putClientProperty("Plastic.is3D", Boolean.TRUE);	
		}	
	}
}
