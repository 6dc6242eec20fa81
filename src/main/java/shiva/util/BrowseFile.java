package shiva.util;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * It is used to browse file. 
 * It has static function it is can be used easily.
 */
public class BrowseFile {
    /**
     * Shared by all calls. It keeps the chooser's last directory, even after a cancel.
     */
    private static File s_currDirectory;
    
    /**
     * Convenience method for showing a browse file dialog and returning
     * a selected file (or null if none).
     * 
     * @param parent  The parent component of the dialog
     * @param description  The description for the file browse
     * @param pattern   First pattern is the default for file name pattern.
     * @return the selected file.
     */
    public static File browseFile(Component parent, String description, final String[] pattern) {
        // pattern needs at least one entry. Description "Images" with {".png", ".jpg"} gives
        // "Images (*.png, *.jpg)".
        description += " (*" + pattern[0];
        
        for (int i=1; i<pattern.length; i++){
            description += ", *" + pattern[i];
        }
        description +=")";
        final String msg = description;
        
        FileFilter filter = new FileFilter() {
            public boolean accept(File f) {
                // Directories are always accepted so the user can move through folders.
                if (f.isDirectory()) {
                    return true;
                }
                
                // The name is lowercased but the patterns are not, so only lowercase patterns can
                // match.
                String name = f.getName().toLowerCase();
                for (int i=0; i<pattern.length; i++){
                    if(name.endsWith(pattern[i])){
                        return true;
                    }
                }
                
                return false;
            }
            
            public String getDescription() {
                return msg;
            }
        };
        final JFileChooser fc = new JFileChooser();
        
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(filter);
        
        if (s_currDirectory != null) {
            fc.setCurrentDirectory(s_currDirectory);
        } else {
            fc.setCurrentDirectory(new File("."));
        }
        // A one-element array lets the Runnable report approval back to this method.
        final Object[] returnObj = new Object[1];
        
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // Any exception here leaves returnObj empty, so the caller gets null as on
                    // cancel.
                    int returnVal = fc.showOpenDialog(parent);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        returnObj[0] = Boolean.TRUE;
                    }
                } catch (Exception exc) {}
            }
        };
        // invokeAndWait throws if called on the event thread, so the dialog is run directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        
        File   dir = fc.getCurrentDirectory();
        
        if (dir != null) {
            s_currDirectory = dir;
        }
        
        // returnObj[0] is only ever Boolean.TRUE or null, so the reference compare is enough.
        if (returnObj[0] == Boolean.TRUE) {
            return fc.getSelectedFile();
        } else {
            return null;
        }
    }
}
