/*
 * Final step shared by the other open actions: records the opened document's file in the
 * workspace's recent-file menu, and does nothing for a null document or one without a file.
 */
package shiva.editworkspace.openaction;

import java.io.File;
import java.util.Map;

import shiva.editworkspace.EditWorkSpace;
import shiva.io.DocManager;
import shiva.io.Document;
import shiva.io.OpenAction;

public class OpenFileAction implements OpenAction
{

    private static final OpenFileAction s_instance = new OpenFileAction();
    
    public static OpenFileAction getInstance() { return s_instance; }

    private OpenFileAction() { super(); }
    
    public void fileOpened(DocManager docManager, Document doc, Map properties)
    {
        if( doc != null) {
            File file = doc.getFile();
            if(file != null) EditWorkSpace.recentMenu.addList(file);
        }
    }
}
