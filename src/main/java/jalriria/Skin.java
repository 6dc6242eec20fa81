/*
 * Turns on look-and-feel decorations for frames and dialogs created afterwards, loads the skin
 * pack from the classpath, then overrides two UIManager colors with one fixed value.
 */
package jalriria;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

import shiva.ui.SkinLFLoader;

/**
 * Starts the default shiva skin 'themepack.zip'.
 */
public class Skin 
{
	/**
	 * Initializes the default skin 'themepack.zip'.
	 */
	public static void start()
	{
		System.out.println("Installing skin.");
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);
		SkinLFLoader.start("/shiva/resources/themepack.zip");
		UIManager.put("control", new Color(5206449));
		UIManager.put("SimpleStatusBar.background", new Color(5206449));
	}
}
