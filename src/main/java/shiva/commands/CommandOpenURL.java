/*
 * Command that opens a URI document through Main's URIDocManager on a worker thread, printing any
 * failure instead of passing it to the caller.
 */
package shiva.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.core.Main;

/**
 * The open URL command.
 */
public class CommandOpenURL extends ActionCommand {
  public CommandOpenURL() {
  }

  public void actionPerformed(ActionEvent event) {
    Thread worker = new Thread() {
      public void run() {
        try {
          Main.urlDocManager.open(Main.gui, null, null);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    };

    worker.start();
  }
}
