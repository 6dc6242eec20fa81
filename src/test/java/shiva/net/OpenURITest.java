/*
 * Runs the Open URI dialog of the URI document manager end to end on the real event thread. The
 * manager's open call waits until the dialog ends, so each test starts it on its own thread as a
 * FutureTask. The test then finds the dialog by polling the open windows, types into it and
 * presses its buttons on the event thread, and reads the opened document or null from the task.
 * The document and URI managers are shared statics, created only if an earlier test has not set
 * them.
 */
package shiva.net;

import static shiva.editworkspace.paint.PaintFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shiva.braingraph.BrainGraphDoc;
import shiva.core.Main;
import shiva.io.DocManager;
import shiva.io.Document;
import shiva.plugins.filefilters.braingraph.BrainGraphFilter;
import shiva.plugins.filefilters.braingraph.bgx.XmlReader;

public class OpenURITest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@BeforeClass
	public static void startPlugins() {
		if (Main.docManager == null) {
			Main.docManager = new DocManager();
		}
		if (Main.urlDocManager == null) {
			Main.urlDocManager = new URIDocManager();
		}
		// These registrations let a file URI to a .bgx file be read as a graph.
		BrainGraphFilter.start();
		XmlReader.start();
		FileSchemeHandler.start();
	}

	/** Runs Open URI on a worker thread, as its command does, and waits for the dialog. */
	private static FutureTask openURI() throws Exception {
		FutureTask task = new FutureTask(new Callable() {
			public Object call() throws Exception {
				return Main.urlDocManager.open(null, null, null);
			}
		});
		// open shows a modal dialog, so the test thread must not be the one that waits on it.
		new Thread(task).start();
		waitForDialog(JTextField.class);
		return task;
	}

	/** The showing dialog that holds a component of the type. */
	private static JDialog waitForDialog(Class type) throws Exception {
		// 600 tries 50 ms apart allow about 30 seconds before failing.
		for (int i = 0; i < 600; i++) {
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++) {
				if (windows[j] instanceof JDialog && windows[j].isShowing() && find(windows[j], type, null) != null) {
					return (JDialog) windows[j];
				}
			}
			Thread.sleep(50);
		}
		fail("no dialog with a " + type.getName());
		return null;
	}

	/** Types the entry and presses Open; later means the press may open a modal message. */
	private static void enter(final JDialog dialog, final String text, boolean later) throws Exception {
		Runnable press = new Runnable() {
			public void run() {
				((JTextField) find(dialog, JTextField.class, null)).setText(text);
				((AbstractButton) find(dialog, AbstractButton.class, "Open")).doClick();
			}
		};
		// invokeAndWait would not return while a modal message raised by the click is showing, so
		// that case is queued with invokeLater instead.
		if (later) {
			EventQueue.invokeLater(press);
		} else {
			EventQueue.invokeAndWait(press);
		}
	}

	/** A graph file of one label, CH. */
	private File graphFile() throws Exception {
		File file = m_tmp.newFile("graph.bgx");
		BrainGraphDoc graph = new BrainGraphDoc();
		graph.add(1, Color.red, "CH", "Cerebrum");
		// The writer comes from the filter that matches the .bgx name.
		assertTrue(Main.docManager.doSave(graph, file, Main.docManager.getFilter(file, BrainGraphDoc.class, false).getReaderWriter(file)));
		return file;
	}

	@Test
	public void fileURIOpensTheFile() throws Exception {
		File file = graphFile();

		FutureTask task = openURI();
		enter(waitForDialog(JTextField.class), file.toURI().toString(), false);
		// The task's result is the opened document, holding the saved file and its one label.
		Document doc = (Document) task.get(30, TimeUnit.SECONDS);
		assertEquals(file, doc.getFile());
		assertEquals("CH", ((BrainGraphDoc) doc).getLabel(1).getTag());
	}

	@Test
	public void invalidOrEmptyEntryKeepsTheDialogOpen() throws Exception {
		FutureTask task = openURI();
		JDialog dialog = waitForDialog(JTextField.class);

		// The entry abc brings up an error message with only a default option while the entry
		// dialog stays up.
		enter(dialog, "abc", true);
		JDialog message = waitForDialog(JOptionPane.class);
		JOptionPane pane = (JOptionPane) find(message, JOptionPane.class, null);
		assertEquals("Invalid URI: abc", pane.getMessage());
		assertEquals(JOptionPane.DEFAULT_OPTION, pane.getOptionType());
		message.dispose();
		assertTrue(dialog.isShowing());

		// A blank entry is refused without a message, so this click can wait on the event thread.
		enter(dialog, "   ", false);
		assertTrue(dialog.isShowing());

		((AbstractButton) find(dialog, AbstractButton.class, "Cancel")).doClick();
		// Cancel ends the open with no document.
		assertNull(task.get(30, TimeUnit.SECONDS));
	}

	/** Closes the dialog by its window close button. */
	private static void close(final JDialog dialog) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// A window-closing event, as the title bar's close button would send.
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	@Test
	public void closingTheDialogOpensNeitherARejectedNorTheLastURI() throws Exception {
		FutureTask task = openURI();
		JDialog dialog = waitForDialog(JTextField.class);
		enter(dialog, "abc", true);
		waitForDialog(JOptionPane.class).dispose();
		// Closing after a rejected entry must not open that entry.
		close(dialog);
		assertNull(task.get(30, TimeUnit.SECONDS));

		File file = graphFile();
		task = openURI();
		enter(waitForDialog(JTextField.class), file.toURI().toString(), false);
		assertEquals(file, ((Document) task.get(30, TimeUnit.SECONDS)).getFile());
		// A later dialog closed at once must not reopen the URI that the previous one opened.
		task = openURI();
		close(waitForDialog(JTextField.class));
		assertNull(task.get(30, TimeUnit.SECONDS));
	}
}
