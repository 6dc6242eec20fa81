/*
 * Before each test, Main gets a fresh OptionParser with its help handler, the log manager is
 * started and the options resource is loaded. The tests then read the parser's help text for the
 * switches the file binds, and parse unknown switches while standard error is captured.
 */
package shiva.tools;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

import shiva.core.Main;
import shiva.core.OptionParser;

public class OptionLoaderTest {
  @Before
  public void setUp() {
    Main.optionParser = new OptionParser();
    Main.addOption("OptionParser/help", Main.optionParser.getHelpHandler());
    // LogManagerImpl.start registers the LogManagerImpl/toggle option that the file's log switch
    // needs; clearing the log manager right after keeps messages out of the window.
    LogManagerImpl.start();
    Main.setLogManager(null);
    OptionLoader.start("shiva/resources/options.xml");
  }

  @Test
  public void optionFileBindsHelpAndLogSwitches() {
    String help = Main.getOptionParser().toString();
    assertTrue(help, help.contains("\t-h\tthis help message"));
    assertTrue(help, help.contains("\t--help\tthis help message"));
    assertTrue(help, help.contains("\t-l\tturn on/off window based logging"));
    assertTrue(help, help.contains("\t--log-\tturn on/off window based logging"));
  }

  @Test
  public void unknownSwitchIsReported() {
    PrintStream old = System.err;
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    System.setErr(new PrintStream(err, true));
    try {
      // a dash alone, or a character past the table, is unknown too and parsing goes on
      Main.getOptionParser().parseOption(new String[] { "--bogus", "-", "-\u00e9", "-x" });
    } finally {
      System.setErr(old);
    }
    // The reported names carry no dashes: "--bogus" is reported as bogus and "-x" as x.
    assertTrue(err.toString().contains("Unknown option: bogus"));
    assertTrue(err.toString().contains("Unknown option: x"));
  }
}
