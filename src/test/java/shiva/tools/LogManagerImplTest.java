/*
 * Starts the window log manager and drives its toggle option through Main. Switching window
 * logging off must leave Main with no log manager and print the window's text to standard output.
 * Switching it on must bring the same manager back.
 */
package shiva.tools;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import shiva.core.Main;
import shiva.interfaces.OptionHandler;

public class LogManagerImplTest {
  @Test
  public void switchRoutesOutputIntoTheWindowAndBack() {
    LogManagerImpl.start();
    assertSame(LogManagerImpl.getLogManager(), Main.getLogManager());
    Main.log("logged into the window\n");

    OptionHandler toggle = (OptionHandler) Main.getOption("LogManagerImpl/toggle");
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // System.out is swapped only around the toggle call and is put back in finally, so a failure
    // inside it does not leave the console captured.
    System.setOut(new PrintStream(out, true));
    try {
      toggle.handleOption(false, null);
    } finally {
      System.setOut(old);
    }
    // turning window logging off hands the window's text to the console
    assertNull(Main.getLogManager());
    assertTrue(out.toString().contains("logged into the window"));

    toggle.handleOption(true, null);
    assertSame(LogManagerImpl.getLogManager(), Main.getLogManager());
    // Main's log manager is static, so it is cleared before the test ends.
    Main.setLogManager(null);
  }
}
