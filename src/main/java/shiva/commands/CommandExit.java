/*
 * Exit command that starts Main.exit on a new thread, so actionPerformed returns at once while
 * exit actions run.
 */
package shiva.commands;

import java.awt.event.ActionEvent;

import shiva.core.ActionCommand;
import shiva.core.Main;

/**
 * The exit command.
 */
public class CommandExit extends ActionCommand {
  public CommandExit() {
  }

  public void actionPerformed(ActionEvent e) {
    Thread worker = new Thread() {
      public void run() {
        Main.exit();
      }
    };

    worker.start();
  }
}
