/*
 * A singleton toggle that is both the menu command and the launcher that builds slice views.
 * Selecting it registers it as the current view creator; it then either sets an existing SliceView
 * to the current ViewDim dimension or passes itself to EditWorkSpace.replaceViewer. propertyChange
 * keeps the toggle's selection in step with the current view.
 */
package shiva.editworkspace.commands;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import shiva.core.ToggleCommand;
import shiva.editworkspace.EditWorkSpace;
import shiva.event.ShivaDispatcher;
import shiva.sliceview.EditModeManager;
import shiva.sliceview.SliceView;
import shiva.sliceview.SliceViewPlugin;
import shiva.sliceview.SliceViewPluginLauncher;
import shiva.sliceview.ViewDim;
import shiva.util.ViewUtils;
import shiva.volume.CompositeSource;

public class SliceViewCreator extends ToggleCommand
    implements SliceViewPluginLauncher {
    private static final SliceViewCreator s_instance =
	new SliceViewCreator();

    public static SliceViewCreator getInstance() {
	return s_instance;
    }

    private SliceViewCreator() {
	
    }
    
    public void actionPerformed(ActionEvent e) {
	// Deselecting does nothing here; the toggle is turned off through propertyChange when another
	// view becomes current.
	if (!isSelected()) {
	    return;
	}
	ViewUtils.setCurrentViewCreator(this);
	SliceViewPlugin viewer = EditWorkSpace.getViewer();
	if (viewer instanceof SliceView) {
	    int zDim = ViewDim.getDim();
	    SliceView view = (SliceView) viewer;
	    view.setDim(zDim);
	} else {
	    EditWorkSpace.replaceViewer(this);
	}
    }

    public SliceViewPlugin createView(CompositeSource src,
				      EditModeManager modeManager,
				      ShivaDispatcher dispatcher,
				      double[] center) {
	int zDim = ViewDim.getDim();
	// Only dimensions 0, 1 and 2 build a view; any other value, such as -1 or 3, yields null.
	if (zDim >= 0 && zDim < 3) {
	    return new SliceView(src, modeManager, dispatcher,
				 zDim, center);
	} else {
	    return null;
	}
    }

    public void propertyChange(PropertyChangeEvent e) {
	if (!"currentView".equals(e.getPropertyName())) {
	    return;
	}
	// The toggle is selected only when the new current view is this instance, and
	// setSelected(true) is skipped if it is already selected.
	if (e.getNewValue() == this) {
	    if (!isSelected()) {
		setSelected(true);
	    }
	} else {
	    setSelected(false);
	}
    }
}
