/*
 * Handles an opened composite document. It gives the workspace's root composite the document's
 * file, optionally creates the view and refreshes the composite's layers, then forwards the event
 * to the recent-file action. Non-composite documents, and those whose file is absent or not on
 * disk, return before any of this, including the recent-file entry.
 */
package shiva.editworkspace.openaction;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import shiva.editworkspace.EditWorkSpace;
import shiva.io.DocManager;
import shiva.io.Document;
import shiva.io.OpenAction;
import shiva.volume.CompositeSource;

public class OpenCompositeAction implements OpenAction
{
    public void fileOpened(DocManager docManager, Document doc, Map properties) throws IOException
    {
        System.out.println("=== Open Composite Action ===");
        if( doc == null || !(doc instanceof CompositeSource) )
            return;
        
        File file = doc.getFile();
        if( file == null || !file.exists() ) return;
        
        // 1. set the file, if it is a new composite.
        ///////////////////////////////////////////////////////

        CompositeSource root = EditWorkSpace.rootComposite;
        // A root that already has a file keeps it; only a root with no file takes this one.
        if( root.getFile() == null ) root.setFile( file );
        
        // 2. init view
        //////////////////
        Boolean b = (Boolean) doc.getProperty("UpdateVolume");
        // The flag comes from the document's own properties, not the passed map; a missing or
        // false flag skips view setup entirely.
        if( b != null && b == true )
        {
            if( !EditWorkSpace.hasView() )
            {
                EditWorkSpace.createView();
            }
            CompositeSource compSrc = EditWorkSpace.rootComposite;
            compSrc.layerChangeFinished();
        }

        // 3. forward this action
        //////////////////////////////
        OpenFileAction.getInstance().fileOpened(docManager,doc,properties);
    }

}
