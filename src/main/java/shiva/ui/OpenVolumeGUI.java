package shiva.ui;

import cookxml.cookswing.CookSwing;

import java.beans.PropertyChangeEvent;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import shiva.io.DocPropertyGUI;
import shiva.editworkspace.EditWorkSpace;
import shiva.volume.CompositeSource;
import shiva.volume.VolumeBuffer;

/**
 * Option GUI to open a volume
 */
public class OpenVolumeGUI extends JPanel
                           implements DocPropertyGUI
{
    /**
     * Resource read by CookSwing in the constructor.
     */
    public static String XML_RC = "shiva/ui/openvolumegui.xml";

    private JToggleButton m_cornerOriginButton;
    private JToggleButton m_centerOriginButton;
    private JToggleButton m_centerAlignButton;

    /** Constructor
     */
    public OpenVolumeGUI ()
    {
        // The toggle buttons are never assigned in this class; getProperties depends on this
        // decode having set them.
        new CookSwing (this).xmlDecode (XML_RC);
    }

    /** Return properties set in this GUI
     * @param properties Values to be overwritten by properties in this GUI
     * @return Modified properties
     */
    public Hashtable getProperties (Hashtable properties)
    {
        // The given table is changed in place and returned; both entries may be added in one call.
        if (m_cornerOriginButton.isSelected()) {
            properties.put ("startSuggested", new double[4]);
        } 
        if (m_centerOriginButton.isSelected()) {
            properties.put ("centerSuggested", new double[4]);
        }

        if (m_centerAlignButton.isSelected()) {
            // ! hack implementation
            CompositeSource src = EditWorkSpace.rootComposite;
            double[] origin = src.getOrigin ();
            double[] size = src.getRealSize ();
            for (int i=0; i<3; i++) {
                // Center per axis is origin plus half the size: origin 10 and size 100 give 60.
                // Only the first three axes are used.
                size[i] = size[i]*0.5 + origin[i];
            }
            properties.put ("centerSuggested", size);
        }

        return properties;
    }

    /** Select the button matching the default open volume option
     * @param e property change event
     */
    public void propertyChange (PropertyChangeEvent e)
    {
        // The event itself is not read. 0 selects center origin, 1 corner origin, 2 center align;
        // any other value leaves the buttons unchanged.
        int option = VolumeBuffer.getDefaultOpenVolumeOption ();
        if (option==0) {
            m_centerOriginButton.setSelected (true);
        } else if (option==1) {
            m_cornerOriginButton.setSelected (true);
        }
        if (option==2) {
            m_centerAlignButton.setSelected (true);
        }
    }
}
