/*
 * A modal dialog that asks for an address. getServer shows it and blocks until Ok with non-blank
 * text or Cancel disposes it. It then returns the trimmed text, or null after Cancel.
 */
package shiva.plugins.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import shiva.core.Main;

/**
 * A dialog that requests the address of a remote image source.
 */
public class RemoteVolumeDialog extends JDialog {
  private JTextField m_inputField;
  private String m_value;
  
  public RemoteVolumeDialog() {
    super(Main.gui);
    setTitle("Open Remote Image Sources");
    super.setModal(true);
    
    JPanel inputPane = new JPanel();
    inputPane.add(new JLabel("Address: "));
    m_inputField = new JTextField(40);
    inputPane.add(m_inputField);
    Container container = getContentPane();
    container.add(inputPane, BorderLayout.CENTER);
    
    JPanel buttonPane = new JPanel();
    JButton okButton = new JButton("Ok");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String s = getInput();
        // Blank input stores an empty string but keeps the dialog open, so Ok alone cannot return
        // an empty address.
        m_value = s;
        if(s.length()>0)
          dispose();
      }
    });
    
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        m_value = null;
        dispose();
      }
    });
    
    buttonPane.add(okButton);
    buttonPane.add(cancelButton);
    container.add(buttonPane, BorderLayout.SOUTH);
    pack();
    
    // The window's close button is ignored, so only the two buttons end the dialog.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    setLocationRelativeTo(Main.gui);
  }
  
  private String getInput() {
    return m_inputField.getText().trim();
  }
  
  public String getServer() {
    // Showing a modal dialog blocks here until dispose, so m_value is final when it is returned.
    setVisible(true);
    return m_value;
  }
}
