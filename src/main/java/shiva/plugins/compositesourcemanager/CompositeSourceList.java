package shiva.plugins.compositesourcemanager;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.maskpaint.CompositeSourceListModel;
import shiva.volume.CompositeSource;

/**
 * A single-selection list of the data layers (overlays and channels) of a composite source; the
 * selected value is a CompositeLayer.
 */
public class CompositeSourceList extends JList
{
	/**
	 * Lists the edit workspace's root composite.
	 */
	public CompositeSourceList()
	{
		this(EditWorkSpace.rootComposite);
	}

	public CompositeSourceList(CompositeSource src)
	{
		super(new CompositeSourceListModel(src));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
