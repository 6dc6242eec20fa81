package jalriria;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Test;

/** The launcher relaunches the JVM on the main class and copies its output. */
public class StartTest {
	/** A program that fills its error stream well past a pipe's buffer, then prints done. */
	public static class Noisy {
		public static void main(String[] args) {
			for (int i = 0; i < 5000; i++)
				System.err.println("a line of a long stack trace");
			System.out.print("done");
		}
	}

	@Test
	public void aChildWritingMuchToItsErrorStreamRunsToTheEnd() throws Exception {
		Field main = Start.class.getDeclaredField("s_mainClass");
		main.setAccessible(true);
		Object old = main.get(null);
		main.set(null, Noisy.class.getName());
		PrintStream out = System.out;
		ByteArrayOutputStream copied = new ByteArrayOutputStream();
		System.setOut(new PrintStream(copied, true));
		Thread launcher = new Thread(() -> {
			try {
				Start.main(new String[0]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});
		launcher.setDaemon(true);
		try {
			launcher.start();
			launcher.join(60000);
		} finally {
			System.setOut(out);
			main.set(null, old);
		}
		assertFalse(launcher.isAlive());
		assertTrue(copied.toString().contains("a line of a long stack trace"));
		assertTrue(copied.toString().contains("done"));
	}
}
