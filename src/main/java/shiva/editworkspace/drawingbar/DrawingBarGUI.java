/*
 * Builds the single edit-mode drawing toolbar. The private constructor creates view, paint, 2D and
 * 3D fill, mask-paint, undo and redo buttons from named workspace commands, then decodes the XML
 * layout onto this bar. Two listeners turn brush-size input into a call on the shared
 * EditModeManager. The sole instance is built eagerly in a static field, so EditWorkSpace and its
 * mode manager must be ready when this class is first used.
 */
package shiva.editworkspace.drawingbar;

import cookxml.cookswing.CookSwing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import shiva.editworkspace.EditWorkSpace;
import shiva.sliceview.EditModeManager;
import shiva.ui.JToolBarFactory;
import shiva.workspace.XmlWorkSpace;

/**
 * GUI representation of the drawing tool bar. Layout provided by
 * drawingbargui.xml file.
 */
public class DrawingBarGUI extends JToolBar
{
    private static final String XML_RC = "shiva/editworkspace/"
            + "drawingbar/drawingbargui.xml";

    /**
     * The mode manager is read only once, here, and is kept for the life of the instance.
     */
    private static final DrawingBarGUI s_instance = new DrawingBarGUI(
            EditWorkSpace.getInstance(), EditWorkSpace.editModeManager);

    private AbstractButton gui_viewButton;
    private AbstractButton gui_paintButton;
    private AbstractButton gui_flood2DButton;
    private AbstractButton gui_flood3DButton;
    private AbstractButton gui_maskPaintButton;
    private AbstractButton gui_undoButton;
    private AbstractButton gui_redoButton;

    private final EditModeManager m_modeManager;

    public static DrawingBarGUI getInstance()
    {
        return s_instance;
    }

    /**
     * Reads the brush size from a button's label or a text field's text, so a button labelled "3"
     * sets size 3. Any other source falls back to 1. Non-numeric text throws NumberFormatException
     * before setBrushSize is reached.
     */
    private final ActionListener gui_setBrushSizeAction = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            int brushSize = 1;

            Object src = e.getSource();
            if (src instanceof AbstractButton)
            {
                String str = ((AbstractButton) src).getText();
                brushSize = Integer.parseInt(str);
            } else if (src instanceof JTextField)
            {
                String str = ((JTextField) src).getText();
                brushSize = Integer.parseInt(str);
            }
            m_modeManager.setBrushSize(brushSize);
        }
    };

    /**
     * Uses the spinner value's intValue, so 2.7 becomes 2. Any source that isn't a JSpinner sets
     * size 1.
     */
    private final ChangeListener gui_brushSizeChangeAction = new ChangeListener()
    {
        public void stateChanged(ChangeEvent e)
        {
            int brushSize = 1;
            Object src = e.getSource();
            if (src instanceof JSpinner)
            {
                JSpinner jsp = (JSpinner) src;
                Number brushSizeNum = (Number) jsp.getValue();
                brushSize = brushSizeNum.intValue();

            }
            m_modeManager.setBrushSize(brushSize);
        }
    };

    private DrawingBarGUI(XmlWorkSpace ws, EditModeManager editMode)
    {
        // The listeners read m_modeManager only when an event fires, so setting it here, before
        // any layout exists, gives them a manager.
        m_modeManager = editMode;
        this.gui_viewButton = JToolBarFactory.createButton(ws,
                "EditMode/viewMode");
        this.gui_paintButton = JToolBarFactory.createButton(ws,
                "Painter/paintMode");
        this.gui_flood2DButton = JToolBarFactory.createButton(ws,
                "Painter/fill2DMode");
        this.gui_flood3DButton = JToolBarFactory.createButton(ws,
                "Painter/fill3DMode");
        this.gui_maskPaintButton = JToolBarFactory.createButton(ws,
                "MaskPainter/paintMode");
        this.gui_undoButton = JToolBarFactory.createButton(ws, "EditMode/undo");
        this.gui_redoButton = JToolBarFactory.createButton(ws, "EditMode/redo");

        // The layout comes from the XML_RC resource path, with this toolbar as its root.
        CookSwing csw = new CookSwing(this);
        csw.xmlDecode(XML_RC);

        // 3D Look for button ToolBar
        this.putClientProperty("Plastic.is3D", Boolean.TRUE);
    }

}
