/*
 * Checks that Skin.start installs the expected skin look and feel. It then restores the previous
 * look and feel and turns off decorated frames and dialogs, so later tests are unaffected.
 */
package jalriria;

import static org.junit.Assert.assertEquals;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.Test;

public class SkinTest {
	@Test
	public void themePackIsApplied() throws Exception {
		LookAndFeel old = UIManager.getLookAndFeel();
		try {
			Skin.start();
			assertEquals("com.l2fprod.gui.plaf.skin.SkinLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
			new JFrame().dispose();
		} finally {
			JFrame.setDefaultLookAndFeelDecorated(false);
			JDialog.setDefaultLookAndFeelDecorated(false);
			UIManager.setLookAndFeel(old);
		}
	}
}
