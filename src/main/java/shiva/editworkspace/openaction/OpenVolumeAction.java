/*
 * Builds display layers for opened volume documents and adds them to the workspace's root
 * composite. Each OpenAction field reads per-document properties through the static helpers (view
 * delay, alpha, channel) and asks VolumeBufferUtils for a channel, overlay, paint or mask layer.
 * It registers that layer through registerLayer and forwards the event to OpenFileAction so the
 * file reaches the recent menu. The label and mask actions then hand their layer to the label or
 * mask painter. init registers the overlay action and a property GUI for VolumeBuffer with the
 * document manager.
 */
package shiva.editworkspace.openaction;

import java.io.IOException;
import java.util.Map;

import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;
import shiva.io.DocManager;
import shiva.io.Document;
import shiva.io.OpenAction;
import shiva.ui.OpenVolumeGUI;
import shiva.util.VolumeBufferUtils;
import shiva.volume.CompositeLayer;
import shiva.volume.CompositeSource;
import shiva.volume.SliceSource;
import shiva.volume.VolumeBuffer;

public class OpenVolumeAction
{
    /**
     * Overlay alpha used when a document sets none and the first layer sits at level 0; public and
     * mutable, so a change affects later opens.
     */
    public static float DEFAULT_OVERLAY_ALPHA = 0.3f;
    /**
     * Fallback alpha for label volumes whose AdjustAlpha is missing or outside 0 to 1.
     */
    public static float DEFAULT_PAINT_ALPHA = 0.3f;
    
    /**
     * When true, overlay and channel layers go through autoAdjust before they are registered.
     */
    private static boolean s_autoAdjust = true;

    //////////////////////////////////////////////////////////////////
    //              Utility Property Operators
    //////////////////////////////////////////////////////////////////
    public static boolean isViewDelayed(Document doc)
    {
        // A missing or false DelayView means the view is built now; a property of another type
        // makes the cast throw ClassCastException.
        Boolean b = (Boolean) doc.getProperty("DelayView");
        if( b == null || b==false ) return false;
        else return true;
    }
    
    public static float getAdjustAlpha(Document doc)
    {
        Float f = (Float)doc.getProperty("AdjustAlpha");
        // -1 marks an unset alpha; the label action replaces anything outside 0 to 1, while the
        // overlay path treats anything at or below 0 as unset.
        if( f == null ) return -1f;
        else return f.floatValue();
    }

    public static int getChannelID(Document doc)
    {
        Integer id = (Integer) doc.getProperty("ChannelID");
        // -1 marks a missing ChannelID and is passed unchanged to createChannelLayer.
        if( id == null ) return -1;
        else return id.intValue();
    }
    
    public static void registerLayer( CompositeLayer layer, boolean doView )
    {
        CompositeSource compSrc = EditWorkSpace.rootComposite;
        // The layer is added even when the view is delayed; only view creation and the
        // layerChangeFinished refresh are skipped.
        compSrc.addLayer( layer );
        if( doView )
        {
            if( !EditWorkSpace.hasView() )
            {
                // The view is created lazily by the first registration that wants one and reused
                // afterwards.
                EditWorkSpace.createView();
            }
            compSrc.layerChangeFinished();
        }
    }
    
    //////////////////////////////////////////////////////////////////
    //              Open Actions
    //////////////////////////////////////////////////////////////////
    public static OpenAction openChannelVolumeAction = new OpenAction() {
        public void fileOpened(DocManager docManager, Document doc, Map properties)
        {
            if( !(doc instanceof SliceSource) )
                return;
            
            boolean doView = !isViewDelayed(doc);        
            int id = getChannelID(doc);
            // The channel layer is built against the root composite and then registered into that
            // same composite.
            CompositeLayer layer = VolumeBufferUtils.createChannelLayer(EditWorkSpace.rootComposite,
                    (SliceSource) doc, id);
            if( s_autoAdjust) VolumeBufferUtils.autoAdjust(layer);
            registerLayer(layer, doView);
            // forward action
            OpenFileAction.getInstance().fileOpened(docManager,doc,properties);      
        }
    };
    
    public static OpenAction openOverlayVolumeAction = new OpenAction() {
        public void fileOpened(DocManager docManager, Document doc, Map properties) throws IOException {
            doOpenOverlayVolume(docManager,doc,properties);
        }
    };

    public static OpenAction openLabelVolumeAction = new OpenAction() {
        public void fileOpened(DocManager docManager, Document doc, Map properties) throws IOException
        {
            if( doc == null || !(doc instanceof VolumeBuffer) ) return;

            boolean doView = !isViewDelayed(doc);         
            // 1. if this is label volume, find the alpha
            //////////////////////////////////////////////////
 
            float alpha = getAdjustAlpha(doc);
            // Example: AdjustAlpha 0.5 stays 0.5; missing (-1) or 1.2 becomes 0.3; exactly 0 is
            // kept, unlike the overlay path where 0 counts as unset.
            if( alpha < 0 || alpha > 1 ) { alpha = DEFAULT_PAINT_ALPHA; }
           
            // 2. create paint layer and register
            /////////////////////////////////////////////
            VolumeBuffer labelVol = (VolumeBuffer)doc;
            CompositeLayer layer = VolumeBufferUtils.createPaintLayer(labelVol,alpha);
            // The label painter only receives the layer after it is in the root composite and the
            // file has been recorded.
            registerLayer(layer,doView);
            
            // 3. forward this action
            //////////////////////////////////
            OpenFileAction.getInstance().fileOpened(docManager,doc,properties);
            
            // 4. assert this doc as the paint doc.
            ////////////////////////////////////////
            EditWorkSpace.labelPainter.setPaintLayer(layer);
        }
    };

    public static OpenAction openMaskVolumeAction = new OpenAction() {

        public void fileOpened(DocManager docManager, Document doc, Map properties)
        {
            // No alpha lookup here: the mask layer is built from the buffer alone, and after
            // registration it becomes the mask painter's layer.
            if( !(doc instanceof VolumeBuffer) )
                return;
            boolean doView = !isViewDelayed(doc);        
            // 1. create masked volume
            CompositeLayer layer = VolumeBufferUtils.createMaskLayer( (VolumeBuffer) doc );
            registerLayer(layer,doView);
            
            // 2. forward this action
            OpenFileAction.getInstance().fileOpened(docManager,doc,properties);
            
            // 3. assert this doc as the mask doc
            EditWorkSpace.maskPainter.setMaskLayer(layer);
        }
    };
    
    public static OpenAction openVolumeActionAuto = new OpenAction() {

        public void fileOpened(DocManager docManager, Document doc, Map properties) throws IOException
        {
            // Only VolumeBuffers get past this check, and the overlay path also requires a
            // SliceSource, so a buffer that is not one ends with no layer.
            if( doc == null || !(doc instanceof VolumeBuffer) )
                return;

            // open overlay volume
            OpenVolumeAction.openOverlayVolumeAction.fileOpened(docManager,doc,properties);
        }
    };
    
    /**
     * Registers the default open action and the property GUI for volume buffers.
     */
    public static void init()
    {
        // Overlay is the default for VolumeBuffer, so the label, mask and channel actions must be
        // chosen explicitly.
        // Both are registered on the parent, where the RGB filter changes the action, where
        // command-line files find it and where the workspace manager looks up the GUI.
        Main.docManager.setDefaultOpenAction(VolumeBuffer.class, openOverlayVolumeAction);
        Main.docManager.setDocPropertyGUI(VolumeBuffer.class, new OpenVolumeGUI());
    }
    /**
     * Returns the new overlay layer, or null when doc is null or not a SliceSource; in that case
     * nothing is registered and nothing is forwarded.
     */
    public static CompositeLayer doOpenOverlayVolume(DocManager docManager, Document doc, Map properties) throws IOException
    {
        if( doc != null && doc instanceof SliceSource)
        {   
            boolean doView = !isViewDelayed(doc);
            // if the alpha is not set and there is a background, use the default
            // overlay alpha. Otherwise, set it to 1.
            float alpha = getAdjustAlpha(doc);
            // Example: AdjustAlpha 1.5 is clamped to 1; 0.6 is kept; a missing value (-1) or
            // exactly 0 goes to the branch below.
            if( alpha > 1f ) alpha = 1f;
            else if( alpha <= 0f )
            {
                boolean defaultAlpha = false;
                CompositeSource compSrc = EditWorkSpace.rootComposite;
                // Only index 0 is checked: a level of exactly 0 there gives DEFAULT_OVERLAY_ALPHA
                // (0.3), while an empty composite or any other level gives full opacity 1.
                if( compSrc.size() > 0)
                {
                    CompositeLayer layer = compSrc.getLayer(0);
                    if( layer != null && layer.getLevel() == 0f) defaultAlpha = true;
                }
                if( defaultAlpha ) alpha = DEFAULT_OVERLAY_ALPHA;
                else alpha = 1f;   
            }
            CompositeLayer layer = VolumeBufferUtils.createOverlayLayer( (SliceSource)doc, alpha);
            if( s_autoAdjust) VolumeBufferUtils.autoAdjust(layer);
            registerLayer(layer,doView);

            // 2. forward this action
            OpenFileAction.getInstance().fileOpened(docManager,doc,properties);
            return layer;
        }
        return null;
    }
}
