/*
 * Wraps a single object as a Transferable: the flavor list is fixed at construction, and the same
 * object is returned unchanged for every flavor in that list.
 */
package shiva.plugins.jalriria;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries one object through a drag, offered under the given flavors.
 */
public
class TransferableWrapper
	implements Transferable
{
	private Object m_data;
	private DataFlavor[] m_flavors;

	public TransferableWrapper(Object data, DataFlavor[] flavors) {
		m_data = data;
		m_flavors = flavors;
	}

	public DataFlavor[]
	getTransferDataFlavors() {
		// A copy is returned so that callers cannot change the flavors this wrapper offers.
		return m_flavors.clone();
	}

	public boolean
	isDataFlavorSupported(DataFlavor flavor) {
		for(int i = 0; i < m_flavors.length; i++)
			if(m_flavors[i].equals(flavor))
				return true;
		return false;
	}

	public Object
	getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// Any flavor not in the list throws, as the Transferable contract requires.
		if(!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return m_data;
	}
}
