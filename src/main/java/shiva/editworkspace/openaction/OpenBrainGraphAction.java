/*
 * Installs an opened brain-graph document as the label doc of the workspace's shared label
 * painter, then passes the open event on to the recent-file action; any other document type is
 * ignored.
 */
package shiva.editworkspace.openaction;

import java.io.IOException;
import java.util.Map;

import shiva.braingraph.BrainGraphDoc;
import shiva.editworkspace.EditWorkSpace;
import shiva.io.DocManager;
import shiva.io.Document;
import shiva.io.OpenAction;

public class OpenBrainGraphAction implements OpenAction
{
    private static OpenBrainGraphAction s_instance = new OpenBrainGraphAction();
    
    public static OpenBrainGraphAction getInstance() { return s_instance; }
    
    private OpenBrainGraphAction() {super();}
    
    /**
     * Exceptions from setting the label doc are printed and swallowed, so the event is still
     * forwarded afterwards.
     */
    public void fileOpened(DocManager docManager, Document doc, Map properties) throws IOException
    {
        if( doc == null || !(doc instanceof BrainGraphDoc) ) return;
        
        // 1. assert this doc as the label doc.
        ////////////////////////////////////////
        try { EditWorkSpace.labelPainter.setLabelDoc( (BrainGraphDoc)doc ); }
        catch(Exception ex) { ex.printStackTrace(); }
        
       // 2. forward this action
       ///////////////////////////
        OpenFileAction.getInstance().fileOpened(docManager,doc,properties);
    }
}
