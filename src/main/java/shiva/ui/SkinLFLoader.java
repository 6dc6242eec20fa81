/*
 * Loads a SkinLF theme pack and installs it as the Swing look and feel; start resolves its config
 * argument as a resource relative to this class.
 */
package shiva.ui;

import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

import java.net.URL;

import javax.swing.UIManager;

import shiva.interfaces.ShivaPlugin;

/**
 * A plugin that will load L2FProd's skinLF from a theme pack
 */

public class SkinLFLoader implements ShivaPlugin
{
	public static final String PLUGIN_DESCRIPTION="SkinLF look and feel.";

	public static void start(String config)
	{
		System.out.println("Loading skin: "+config);
		loadSkinLF(SkinLFLoader.class.getResource(config));
	}

	public static void loadSkinLF(URL url)
	{
		try {
			SkinLookAndFeel.setSkin(SkinLookAndFeel.loadThemePack(url));
			// Any failure in loading or installing is only printed.
			UIManager.setLookAndFeel("com.l2fprod.gui.plaf.skin.SkinLookAndFeel");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
