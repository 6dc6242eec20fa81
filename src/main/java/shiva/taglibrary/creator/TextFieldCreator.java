/*
 * Creates a plain text field for a text field tag and attaches a popup menu to it. The element,
 * parent and hint are ignored, and finishing returns the field as is.
 */
package shiva.taglibrary.creator;

import cookxml.core.DecodeEngine;
import cookxml.core.creator.Creator;
import cookxml.core.exception.CookXmlException;
import cookxml.core.exception.CreatorException;

import javax.swing.JTextField;

import org.w3c.dom.Element;

import shiva.ui.PopupMenuTextComponentUtil;

public class TextFieldCreator implements Creator {
    public Object create(String parentTag, Element elm, Object parentObj, String hint, DecodeEngine engine) throws CreatorException {
        JTextField t = new JTextField ();
        PopupMenuTextComponentUtil.addPopupMenu(t);
        return t;
    }
    public Object editFinished(String parentTag, Element elm, Object parentObj, Object currentObj, DecodeEngine engine) throws CookXmlException {
        return currentObj;
    }
}
