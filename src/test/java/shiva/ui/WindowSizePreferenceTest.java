/*
 * Stores a frame's bounds through WindowSizePreference on doExit and expects a second frame, keyed
 * by the same class, to open with them. tearDown removes the class's "/bounds" key from the
 * PREF_WINDOW node of the user preferences, so the run leaves no stored bounds behind.
 */
package shiva.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

public class WindowSizePreferenceTest {
	@After
	public void tearDown() {
		Preferences.userNodeForPackage(getClass()).node(WindowSizePreference.PREF_WINDOW)
			.remove(getClass().getName() + "/bounds");
	}

	@Test
	public void boundsComeBackAtNextStart() throws Exception {
		JFrame first = new JFrame();
		WindowSizePreference pref = new WindowSizePreference(getClass(), first);
		first.setBounds(30, 40, 320, 240);
		// Lets the event thread handle the events setBounds queued before doExit reads the bounds.
		EventQueue.invokeAndWait(new Runnable() { public void run() {} });
		assertTrue(pref.doExit());
		first.dispose();

		JFrame second = new JFrame();
		new WindowSizePreference(getClass(), second);
		assertEquals(new Rectangle(30, 40, 320, 240), second.getBounds());
		second.dispose();
	}
}
