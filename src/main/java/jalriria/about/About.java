/*
 * A plugin command that shows an about dialog described by an XML resource. start() registers one
 * instance with Main; the constructor decodes the XML with this object as context, and the code
 * relies on that decoding to set the dialog and editorPane fields. Each action shows the dialog
 * centred on screen, fixing its size on the first call only.
 */
package jalriria.about;

import cookxml.cookswing.CookSwing;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JEditorPane;

import shiva.core.ActionCommand;
import shiva.core.Main;
import shiva.interfaces.ShivaPlugin;

/**
 * Class About.
 */
public class About extends ActionCommand implements ShivaPlugin 
{
   /**
    * Plugin description.
    */
   public static final String PLUGIN_DESCRIPTION = "About BrainGraph Editor";
   /**
    * XML Path of the resource file defining the about dialog
    */
   public static final String XML_RC             = "jalriria/about/about.xml";
   /**
    * Dialog window.
    */
   public JDialog dialog;     // All components created using XML
   
   /**
    * Editor pane.
    */
   public JEditorPane editorPane;
	
   /**
    * Start method for this plugin.
    */
   public static void start() 
   {
      Main.addCommand( "About/shiva", new About());
   }

   /**
    * Closes the about dialog.
    */
   public ActionListener closeAction = new ActionListener() 
   {
      public void actionPerformed(ActionEvent e) 
      {
         dialog.dispose();
      }
   };

   /**
    * Constructor.
    *
    */
   public About() 
   {
      // Field initializers have already run at this point, so closeAction is set before decoding
      // starts.
      CookSwing cookswing = new CookSwing(this);
      cookswing.xmlDecode(XML_RC);
   }
   
   private boolean m_hasSetSize;
   public void actionPerformed(ActionEvent e) 
   {
	   if (!m_hasSetSize)
	   {
	       // Adds the editor pane's insets to a 565 by 214 content area, e.g. insets of 5 on every
	       // side give 575 by 224; pack() then fits the dialog around it once.
	       Rectangle rect = new Rectangle(565, 214);
	       Insets insets = editorPane.getInsets();            
	       editorPane.setPreferredSize( new Dimension(
	                  rect.width + insets.left + insets.right, 
	                  rect.height + insets.top + insets.bottom) );
	       dialog.pack();
	       m_hasSetSize = true;
	   }
       // Passing null centres the dialog on the screen, and this is repeated on every call.
       dialog.setLocationRelativeTo(null);
       dialog.setVisible(true);
   }
}
