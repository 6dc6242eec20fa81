package shiva.taglibrary;

import cookxml.common.Common;
import cookxml.common.InheritableTagLibrary;
import cookxml.cookswing.CookSwing;
import cookxml.core.adder.CallFunctionAdder;

import javax.swing.JComponent;

import shiva.interfaces.ShivaPlugin;
import shiva.taglibrary.creator.ShivaDockPanelCreator;
import shiva.windowmanager.ShivaDockPanel;
import shiva.windowmanager.event.DockPanelStateListener;

public class DockingTagLibrary implements ShivaPlugin {
    /* 
     * Plugin's description.
     */
    public static final String PLUGIN_DESCRIPTION = "SHIVA tag library setup";

    /**
     * start method is the entry point for this plugin.
     * Registers the "dockpanel" tag with the swing tag library.
     */
    public static void start() {
        // This changes the shared swing tag library, so the tag exists for every CookSwing decode
        // that starts after start() has run.
        InheritableTagLibrary tl = CookSwing.getSwingTagLibrary();

        tl.setCreator("dockpanel", new ShivaDockPanelCreator());
        // A dockpanel's child is passed to ShivaDockPanel.setContentPane(JComponent) instead of
        // being added as an ordinary child.
        tl.addAdder("dockpanel", new CallFunctionAdder("setContentPane", ShivaDockPanel.class, JComponent.class));
        // Lets XML attach DockPanelStateListener listeners to a dockpanel.
        Common.addListenerSetter(tl, "dockpanel", DockPanelStateListener.class);


    }

}
