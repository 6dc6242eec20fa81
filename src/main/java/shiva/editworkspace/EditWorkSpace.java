/*
 * Sets up and runs the editing workspace as a single shared instance: a dock panel whose content
 * holds the current slice viewer, a view panel wrapped around the window manager's center
 * component where toolbars are docked, and a registry of named commands. start() must run first,
 * because it sets the static window manager before getInstance() builds the instance, and the
 * constructor calls that manager. start() then links the painters, document manager properties,
 * default open actions and commands to the shared rootComposite and editModeManager. A new viewer
 * is always stored, but its component is put on screen only while this workspace is current;
 * otherwise showWorkSpace puts it in later.
 */
package shiva.editworkspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import shiva.braingraph.BrainGraphDoc;
import shiva.core.Main;
import shiva.editworkspace.commands.CommandCloseAllVolumes;
import shiva.editworkspace.commands.CommandNewLabel;
import shiva.editworkspace.commands.CommandNewPaintVolume;
import shiva.editworkspace.commands.CommandOpen;
import shiva.editworkspace.commands.CommandOpenComposite;
import shiva.editworkspace.commands.CommandOpenDataVolume;
import shiva.editworkspace.commands.CommandOpenLabel;
import shiva.editworkspace.commands.CommandOpenMaskVolume;
import shiva.editworkspace.commands.CommandOpenPaintVolume;
import shiva.editworkspace.commands.CommandSaveAll;
import shiva.editworkspace.commands.CommandSaveAsComposite;
import shiva.editworkspace.commands.CommandSaveAsDataVolume;
import shiva.editworkspace.commands.CommandSaveAsLabel;
import shiva.editworkspace.commands.CommandSaveAsMaskVolume;
import shiva.editworkspace.commands.CommandSaveAsPaintVolume;
import shiva.editworkspace.commands.CommandSaveComposite;
import shiva.editworkspace.commands.CommandSaveLabel;
import shiva.editworkspace.commands.CommandSaveMaskVolume;
import shiva.editworkspace.commands.CommandSavePaintVolume;
import shiva.editworkspace.commands.CommandSetHighResolution;
import shiva.editworkspace.commands.CommandZoomIn;
import shiva.editworkspace.commands.CommandZoomOut;
import shiva.editworkspace.commands.CommandZoomReset;
import shiva.editworkspace.openaction.OpenBrainGraphAction;
import shiva.editworkspace.openaction.OpenCompositeAction;
import shiva.editworkspace.openaction.OpenVolumeAction;
import shiva.event.ShivaDispatcher;
import shiva.interfaces.ShivaPlugin;
import shiva.io.DocManager;
import shiva.io.WorkSpaceDocManager;
import shiva.plugins.jidemanager.JideWindowManager;
import shiva.sliceview.EditModeManager;
import shiva.sliceview.SliceView;
import shiva.sliceview.SliceViewPlugin;
import shiva.sliceview.SliceViewPluginLauncher;
import shiva.sliceview.ViewDim;
import shiva.tools.MaskPainter;
import shiva.tools.Painter;
import shiva.ui.RecentMenu;
import shiva.util.ViewUtils;
import shiva.viewworkspace.ViewStatusBar;
import shiva.volume.CompositeLayer;
import shiva.volume.CompositeSource;
import shiva.windowmanager.ShivaDockPanel;
import shiva.windowmanager.ShivaDockPanelFactoryManager;
import shiva.windowmanager.WindowManager;
import shiva.workspace.WorkSpaceManager;
import shiva.workspace.XmlWorkSpace;

public class EditWorkSpace extends XmlWorkSpace implements ShivaPlugin  {

	public final static String PLUGIN_DESCRIPTION = "Editing WorkSpace";

	public static String VIEW_TITLE = "Volume View";

	public static final String WORKSPACE = "editWorkSpace";	
	public static final String ROOT_COMPOSITE_SRC = "Root Composite Source";

	/**
	 * Shared by every part of the workspace: the edit mode manager, new views, the status bar
	 * listener and the document manager's "rootComposite" property.
	 */
	public static CompositeSource rootComposite = new CompositeSource(ROOT_COMPOSITE_SRC);

	// Manages selection of the current top layer, among other things.
	public static EditModeManager editModeManager = new EditModeManager (rootComposite);
	/**
	 * Both painters share editModeManager; start() registers their commands on the workspace.
	 */
	public static Painter labelPainter = new Painter(editModeManager);
	public static MaskPainter maskPainter = new MaskPainter(editModeManager);
    public static RecentMenu recentMenu;
    /**
     * Built from the application-wide Main.docManager; the workspace stores its own properties and
     * default open actions here.
     */
    public static DocManager docManager = new WorkSpaceDocManager(Main.docManager);

	/**
	 * Null until start() or setWindowManager runs; the constructor,
	 * getShivaDockPanelFactoryManager, showWorkSpace and hideWorkSpace all dereference it.
	 */
	private static WindowManager s_windowManager;
    private static EditWorkSpace s_instance;

    /**
     * The dock panel created by the window manager; m_viewerContainer is its content pane and
     * holds either the logo or the current viewer.
     */
    private final ShivaDockPanel m_centerPanel;
	private final JPanel m_viewerContainer;
	/**
	 * The window manager's center component, placed at CENTER of m_viewPanel so that toolbars can
	 * take the other BorderLayout positions around it.
	 */
	private final Container m_viewPort;
	private final JPanel m_viewPanel = new JPanel(new BorderLayout());
	/**
	 * Can be set while another workspace is current, in which case it is only shown on the next
	 * showWorkSpace.
	 */
	private SliceViewPlugin m_viewer;


	
	public static void start() {
		// Built and installed before getInstance() is called, because the private constructor
		// creates its panels through s_windowManager.
		JideWindowManager manager = new JideWindowManager(WORKSPACE);
		
		setWindowManager(manager);
		Main.addExitAction(manager);
		    
		EditWorkSpace ws = getInstance();
		// WORKSPACE is static, so going through ws reads the same "editWorkSpace" key that
		// getWorkSpaceName returns.
		WorkSpaceManager.addWorkSpace(ws.WORKSPACE, ws);
		editModeManager.initCommands(ws);
		labelPainter.initCommands(ws);
		maskPainter.initCommands(ws);

        docManager.setProperty("rootComposite", rootComposite);
        docManager.setProperty("labelPainter", labelPainter);

        docManager.setProperty("OpenVolumeAction.openOverlay", OpenVolumeAction.openOverlayVolumeAction);
        docManager.setProperty("OpenVolumeAction.openChannel", OpenVolumeAction.openChannelVolumeAction);
        docManager.setProperty("OpenVolumeAction.openLabel", OpenVolumeAction.openLabelVolumeAction);
        docManager.setProperty("OpenVolumeAction.openMask", OpenVolumeAction.openMaskVolumeAction);

        // When the label painter's "LabelVolume" property changes, m_paintLayerListener renames
        // the center panel after the new layer.
        labelPainter.addPropertyListener("LabelVolume", m_paintLayerListener);
        
        recentMenu = RecentMenu.getInstance(WORKSPACE, docManager);
        
        // FIXME: these seem out of place
        OpenVolumeAction.init();     // Set up "open" actions for ViewDims
        // These calls register view dimensions and the SliceView prototype that later open and
        // view-creation code looks up.
        ViewDim.init();              // Initialize canonical ViewDim objects
        SliceView.init();            // Register SliceView prototype with DocManager
        // Documents of these classes are opened with these actions unless another action is
        // chosen.
        docManager.setDefaultOpenAction(BrainGraphDoc.class, OpenBrainGraphAction.getInstance());
        docManager.setDefaultOpenAction(CompositeSource.class, new OpenCompositeAction());
                
		// Add commands to EditWorkSpace polymorphic command registry.
        ws.addCommand("DocManager/open", new CommandOpen());
		// Commands are keyed by "Owner/action" strings; the Painter ones are shared instances from
		// getInstance(), and the rest are created fresh here.
		ws.addCommand("Painter/newPaintVolume", CommandNewPaintVolume.getInstance());
		ws.addCommand("Painter/openPaintVolume", CommandOpenPaintVolume.getInstance());
		ws.addCommand("Painter/savePaintVolume", CommandSavePaintVolume.getInstance());
		ws.addCommand("Painter/saveAsPaintVolume", CommandSaveAsPaintVolume.getInstance());
		ws.addCommand("Painter/newLabel", CommandNewLabel.getInstance());
		ws.addCommand("Painter/openLabel", CommandOpenLabel.getInstance());
		ws.addCommand("Painter/saveLabel", CommandSaveLabel.getInstance());
		ws.addCommand("Painter/saveAsLabel", CommandSaveAsLabel.getInstance());
		ws.addCommand("MaskVolume/open", new CommandOpenMaskVolume());
		ws.addCommand("MaskVolume/save", new CommandSaveMaskVolume());
        ws.addCommand("MaskVolume/saveAs", new CommandSaveAsMaskVolume());
		ws.addCommand("DataVolume/open", new CommandOpenDataVolume());
        ws.addCommand("DataVolume/saveAs", new CommandSaveAsDataVolume());
		ws.addCommand("KegReader/saveComposite", new CommandSaveComposite());
		ws.addCommand("KegReader/saveAsComposite", new CommandSaveAsComposite());
        ws.addCommand("KegReader/openComposite", new CommandOpenComposite());
		ws.addCommand("Volume/closeAll", new CommandCloseAllVolumes());
		ws.addCommand("Volume/saveAll", new CommandSaveAll());
	}
	
	/**
	 * Lazily creates the instance on first call without locking, so the first call must come after
	 * the window manager is set and from a single thread.
	 */
	public static EditWorkSpace getInstance() {
		if (s_instance == null) {
			s_instance = new EditWorkSpace();
		}
		return s_instance;
	}

	public static void setWindowManager(WindowManager windowManager) {
		s_windowManager = windowManager;
	}
	
	public static WindowManager getWindowManager() {
		return s_windowManager;
	}
	
	/**
	 * Reads m_viewer under the instance lock, the same lock setViewerInternal uses.
	 */
	public static SliceViewPlugin getViewer() {
		return getInstance().getViewerInternal();
	}

	public static void setViewer(SliceViewPlugin viewer) {
		getInstance().setViewerInternal(viewer);
	}

	/**
	 * The panel is created once in the constructor, so this always returns the same panel.
	 */
	public static ShivaDockPanel getCenterPanel() {
		return getInstance().m_centerPanel;
	}

	public static Container getCenterComponent() {
		return getInstance().m_viewPort;
	}

	/**
	 * Has no effect when no viewer exists yet; see replaceViewerInternal.
	 */
	public static void replaceViewer(SliceViewPluginLauncher launcher) {
		getInstance().replaceViewerInternal(launcher);
	}
	
	public static void addToolBar(JToolBar toolBar, Object constraint) {
		getInstance().addToolBarInternal(toolBar, constraint);
	}

	public static void removeToolBar(JToolBar toolBar) {
		getInstance().removeToolBarInternal(toolBar);
	}

	public static ShivaDockPanelFactoryManager getShivaDockPanelFactoryManager() {
		// Requires the window manager to have been set; unlike the instance getters, this one does
		// not force creation of the workspace.
		return s_windowManager.getShivaDockPanelFactoryManager();
	}

	public static void createView() {
        // The view shows rootComposite, which is also passed as the third argument, and gets a
        // zero-filled four-element center array.
        SliceViewPlugin comp = ViewUtils.createView(rootComposite, editModeManager, rootComposite, new double[4]);
        setViewer(comp);	
    }

    /**
     * True as soon as a viewer is stored, even if it has not yet been put on screen.
     */
    public static boolean hasView() {
		if (getViewer()!=null) return true;
		else return false;
	}
    
    private static PropertyChangeListener m_paintLayerListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            CompositeLayer layer = (CompositeLayer)e.getNewValue();
            // For a layer whose toString is "brain", title becomes " - brain" and the panel reads
            // "Volume View - brain"; a null layer leaves just "Volume View".
            String title = (layer == null ? null : " - " + layer.toString());
            getInstance().setViewTitle(title);
        }
    };

	@Override
	public String getWorkSpaceName() {
		return WORKSPACE;
	}

	/**
	 * Private so that only getInstance() creates it; s_windowManager must already be set.
	 */
	private EditWorkSpace() {
        m_viewPanel.setOpaque(false);
        m_viewPort = s_windowManager.createCenterComponent();
        m_viewPanel.add(m_viewPort, BorderLayout.CENTER);
		

		// "EditWorkSpace/centerPanel" is the key the panel is created under, and it is registered
		// with the dock panel factory manager below.
		m_centerPanel = s_windowManager.createViewPanel("EditWorkSpace/centerPanel", VIEW_TITLE);
		m_viewerContainer = new JPanel(new BorderLayout());
		try {
			m_viewerContainer.setBackground(UIManager.getColor("EditWorkSpace.backgroundColor"));
		} catch (Exception e) {
			// Don't barf if not defined, just use the default background.
		}
		// A 5-pixel empty margin keeps the viewer away from the dock panel edges.
		m_viewerContainer.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		m_centerPanel.setContentPane(m_viewerContainer);
		
		// somebody should own this!
		ShivaDockPanelFactoryManager factoryManager = s_windowManager.getShivaDockPanelFactoryManager();
		
		factoryManager.registerShivaDockPanel(m_centerPanel);
		
	    // View specific commands
		addCommand("View/setHighResolution", new CommandSetHighResolution());
		ViewStatusBar statusBar = new ViewStatusBar();
		// The status bar listens on rootComposite, so it follows every change to the shared
		// composite.
		rootComposite.addShivaListener(statusBar);
		setStatusBar(statusBar);
		addCommand("View/zoomIn", new CommandZoomIn());
		addCommand("View/zoomOut", new CommandZoomOut());
		addCommand("View/zoomReset", new CommandZoomReset());
	}
	
	public void setVisible(ShivaDockPanel view, boolean b) {
		// A null panel is ignored instead of being passed to the window manager.
		if (view == null) {
			return;
		}
		s_windowManager.setVisible(view,b);
	}
	
	// TODO: this doesn't belong here!
	public void setViewTitle(String title) {
        // Null is turned into "" so the title reduces to VIEW_TITLE alone.
        if (title == null) {
            title = "";
        }
        m_centerPanel.setTitle(VIEW_TITLE+title);
    }

    public void setLogoPanel(JComponent comp) {
		// The logo is added only to an empty container, so it never replaces a viewer;
		// setViewerInternal's removeAll takes the logo out when a viewer arrives.
		if (m_viewerContainer.getComponentCount() == 0) {
			m_viewerContainer.add(comp, BorderLayout.CENTER);
			m_viewerContainer.invalidate();
			m_viewerContainer.revalidate();
		}
	}

	// Reloads the layout so the workspace is re-rendered when switching to it.
	// Do all updates here so don't have to worry about separately updating all sub-elements of the workspace.
	// TODO: See about improving method that gets called to hide/show ShivaDocPanels.
	public synchronized void showWorkSpace () {
		super.showWorkSpace();
		// Swaps the application's center area to this workspace's view panel, together with its
		// toolbars and viewport, before the dock layout is loaded.
		Main.gui.replaceCenterComponent(m_viewPanel);
		s_windowManager.loadLayout();
		// a view made while another workspace was current is put in now
		if (m_viewer != null) setViewerInternal(m_viewer);
	}
	
	public void hideWorkSpace () {
		super.hideWorkSpace();
		// The window manager hides this workspace's docked panels; the center component is left
		// for the next workspace to replace.
		s_windowManager.hide();
	}

	private synchronized SliceViewPlugin getViewerInternal() {
		return m_viewer;
	}

	/**
	 * Only updates the stored viewer when another workspace is current; otherwise the container is
	 * cleared and the viewer, which must be a Component, is added at CENTER.
	 */
	private synchronized void setViewerInternal(SliceViewPlugin viewer) {
		m_viewer = viewer;
		if (WorkSpaceManager.getCurrentWorkSpace() == getInstance()) {
			m_viewerContainer.removeAll();
			m_viewerContainer.add((Component)viewer, BorderLayout.CENTER);
			m_viewerContainer.revalidate();
		}
	}

	/**
	 * Moves the old view's source, center, dispatcher and properties to a view built by the
	 * launcher, so the new view picks up where the old one was.
	 */
	private void replaceViewerInternal(SliceViewPluginLauncher launcher) {
	    try {
	        SliceViewPlugin oldView = getViewer();
	        Map properties = new HashMap();
	        double[] center = null;
	        if (oldView == null) {
	            return;
	        }
	        CompositeSource src = oldView.getSource();
			center = oldView.getViewCenter();
			ShivaDispatcher disp = oldView.getShivaDispatcher();
	        // Fills the map with the old view's settings, which setProperties later applies to the
	        // new view.
	        oldView.getProperties(properties);
	        if (oldView != null) {
	            // The old window is closed before the launcher builds the replacement.
	            oldView.closeWindow();
	        }
			SliceViewPlugin newView = launcher.createView(src, editModeManager, disp, center);
			newView.setProperties(properties);
	        setViewer(newView);
	    } catch (Exception ex) {
	        // Any failure while closing or creating a view is reported as a warning rather than
	        // thrown to the caller.
	        Main.warn("Couldn't create the view: " + ex);
	        ex.printStackTrace();
	    }
	}

	private void addToolBarInternal(JToolBar toolBar, Object constraint) {
		// The constraint is a BorderLayout position in m_viewPanel, for example
		// BorderLayout.NORTH; invalidate and revalidate make the panel lay out again.
		m_viewPanel.add(toolBar, constraint);
		m_viewPanel.invalidate();
		m_viewPanel.revalidate();
	}

	private void removeToolBarInternal(JToolBar toolBar) {
		// Removing the toolbar needs the same relayout as adding one, so the viewport can take
		// back the freed space.
		m_viewPanel.remove(toolBar);
		m_viewPanel.invalidate();
		m_viewPanel.revalidate();
	}
	
	public void reloadLayout() {
		// Reloads the window manager's saved dock layout without the center-area swap that
		// showWorkSpace does.
		s_windowManager.loadLayout();
	}
}
