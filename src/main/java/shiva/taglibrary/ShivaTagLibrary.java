package shiva.taglibrary;

import cookxml.common.InheritableTagLibrary;
import cookxml.cookformlayout.CookFormLayout;
import cookxml.cookswing.CookSwing;
import cookxml.core.creator.DefaultCreator;
import cookxml.core.setter.ConstantSetter;

import javax.swing.border.BevelBorder;

import shiva.taglibrary.creator.TextFieldCreator;
import shiva.ui.FramePanel;
import shiva.ui.LightBevelBorder;
import shiva.ui.UIFSplitPane;

/**
 * Class <code>ShivaTagLibrary</code> has functions and methods
 * configure <code>CookSwing</code> so that the SHIVA specfic
 * swing components become available.
 */
public class ShivaTagLibrary {
    /**
     * Configure <code>CookSwing</code> with SHIVA specific tags.
     */
    public static void start() {
        // This changes the shared swing tag library, so these tags only exist in decodes that
        // start after this runs.
        InheritableTagLibrary tl = CookSwing.getSwingTagLibrary();

        // setup cookformlayout
        CookFormLayout.setupTagLibrary(tl);

        // shiva specific extensions
        tl.setCreator("lightbevelborder", DefaultCreator.getCreator(LightBevelBorder.class));
        // The "type" attribute of lightbevelborder is resolved as a constant of BevelBorder.
        tl.setSetter("lightbevelborder", "type", new ConstantSetter(BevelBorder.class));
        // This replaces the stock "splitpane" creator, so every splitpane tag builds a
        // UIFSplitPane.
        tl.setCreator("splitpane", DefaultCreator.getCreator(UIFSplitPane.class));

        tl.setCreator("framepanel", DefaultCreator.getCreator(FramePanel.class));

        // attach popup menu to jtextfield
        tl.setCreator("textfield", new TextFieldCreator());
    }


}
