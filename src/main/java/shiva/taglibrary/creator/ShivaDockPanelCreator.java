/*
 * Builds the object for a dock panel tag by asking the edit workspace's window manager for a new
 * dock panel. The element and its parent are ignored, and finishing returns the panel unchanged.
 */
package shiva.taglibrary.creator;

import cookxml.core.DecodeEngine;
import cookxml.core.creator.Creator;
import cookxml.core.exception.CookXmlException;
import cookxml.core.exception.CreatorException;

import org.w3c.dom.Element;

import shiva.editworkspace.EditWorkSpace;

public class ShivaDockPanelCreator implements Creator {
    public Object create(String parentTag, Element elm, Object parentObj, String hint, DecodeEngine engine) throws CreatorException {
        return EditWorkSpace.getWindowManager().createShivaDockPanel();
    }

    public Object editFinished(String parentTag, Element elm, Object parentObj, Object currentObj, DecodeEngine engine) throws CookXmlException {
        return currentObj;
    }
}
