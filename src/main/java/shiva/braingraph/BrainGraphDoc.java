package shiva.braingraph;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import shiva.braingraph.meta.MetaData;
import shiva.io.Document;

/**
 * Holds the label table, the parent hierarchy and the document metadata. Every label event it
 * fires also marks the document dirty.
 */
public class BrainGraphDoc extends Document
{
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final String META_CREATOR = "creator";
	public static final String META_DATE = "date";
	public static final String META_CRITERIA = "criteria";
	public static final String META_REFERENCE = "reference";
	public static final String ATLAS = "atlas";

	/** property change when a label changes */
	public static final String PROP_LABEL_CHANGED = "labelChanged";
	/** property change when a label is added */
	public static final String PROP_LABEL_ADDED = "labelAdded";
	/** property change when a label is removed */
	public static final String PROP_LABEL_REMOVED = "labelRemoved";
	/** property change when a label's parent changes */
	public static final String PROP_PARENT_CHANGED = "parentChanged";

	/**
	 * Label ids index m_labelMap directly, so only ids 0 to 65535 can be stored or looked up.
	 */
	private static final int MAX_SIZE = 65536;
	/** List of all labels */
	private Vector m_labels = new Vector();
	/** Could be used to map an ID to the corresponding BrainLabel. */
	private BrainLabel[] m_labelMap = new BrainLabel[MAX_SIZE];
	/** The root BrainLabels returned by getRoots */
	private Set m_roots = new HashSet();
	private MetaData m_metaData;
    // listeners
    private final PropertyChangeSupport m_propertyChange = new PropertyChangeSupport(this);
    /**
     * Registered on this document's own change support in the constructor, so any label add,
     * change, remove or parent change sets the dirty flag.
     */
    private final PropertyChangeListener m_dirtyListener = new PropertyChangeListener()
    {
        @Override
		public void propertyChange(PropertyChangeEvent e)
        {
            setDirty(true);
        }
    };

	public BrainGraphDoc()
	{
		this(new Hashtable());
	}

	public BrainGraphDoc(final Hashtable properties)
	{
		super(properties);

        addPropertyChangeListener(m_dirtyListener);
	}

	/**
	 * Retrieves BrainLabel with given value.
	 * @return The BrainLabel with the given value or null
	 * if there is no such BrainLabel.
	 */
	public BrainLabel getLabel(int id)
	{
		if ( id < 0 || id >= MAX_SIZE ) return null;
		return m_labelMap[id];
	}

	/**
	 * @return Collection of {@link BrainLabel}s with no parent.
	 */
	public Collection getRoots()
	{
		Collection roots;
		// Copied under the lock so callers can iterate the result without holding it. Label 0 is
		// never reported as a root.
		synchronized(m_roots)
		{
			roots = new HashSet(m_roots);
		}
		roots.remove(getLabel(0));
		return roots;
	}

	/**
	 * Looks up BrainLabel using the label's tag.  This could be optimized.
	 * @return The BrainLabel with the given tag or null if no such BrainLabel
	 * exists.
	 */
	public BrainLabel getLabel(final String tag)
	{
		if ( tag == null ) return null;
		synchronized(m_labelMap)
		{
			// Rows are kept in ascending id order, so when tags repeat the match with the lowest
			// id wins.
			Vector labels = m_labels;
			for ( int i = 0, n = labels.size(); i < n; i++ )
			{
				BrainLabel label = (BrainLabel)labels.get(i);
				if ( tag.equals(label.getTag()) ) return label;
			}
		}
		return null;
	}

	/**
	 * Looks up BrainLabel using the label's description.  This could be
	 * optimized.
	 * @return The BrainLabel with the given description or null if no such
	 * BrainLabel exists.
	 */
	public BrainLabel getDescription(final String description)
	{
		if ( description == null ) return null;
		synchronized(m_labelMap)
		{
			// Descriptions are never null, so compareTo cannot fail on a stored label. The lowest
			// id wins on duplicates.
			Vector labels = m_labels;
			for ( int i = 0, n = labels.size(); i < n; i++ )
			{
				BrainLabel label = (BrainLabel)labels.get(i);
				if ( description.compareTo(label.getDescription()) == 0 ) return label;
			}
		}
		return null;
	}

	/**
	 * Looks up BrainLabel using the label's description and ignoring case.
	 * This could be optimized.
	 * @return The BrainLabel with the given description or null if no such
	 * BrainLabel exists.
	 */
	public BrainLabel getDescriptionIgnoreCase(final String description)
	{
		if ( description == null ) return null;
		synchronized(m_labelMap)
		{
			Vector labels = m_labels;
			for ( int i = 0, n = labels.size(); i < n; i++ )
			{
				BrainLabel label = (BrainLabel)labels.get(i);
				if ( description.compareToIgnoreCase(label.getDescription())
						== 0 ) return label;
			}
		}
		return null;
	}

	/**
	 * Returns a BrainLabel object corresponding to the label table row.
	 * @return The BrainLabel associated with the given rowIndex or null if no
	 * such BrainLable exists.
	 */
	public BrainLabel getRow(int rowIndex)
	{
		synchronized(m_labelMap)
		{
			if ( rowIndex < 0 || rowIndex >= m_labels.size() ) return null;
			return (BrainLabel)m_labels.get(rowIndex);
		}
	}


	/**
	 * Get the row of the label table corresponding to the given id.
	 * @return The row of the label table corresponding to the given id or -1
	 * if no such label exists.
	 */
	public int getRowOf(int id)
	{
		if ( id < 0 || id >= MAX_SIZE ) return -1;
		synchronized(m_labelMap)
		{
			if ( m_labelMap[id] == null ) return -1;
			// This is a linear search over the rows.
			return m_labels.indexOf(m_labelMap[id]);
		}
	}

	/**
	 * Adds a new BrainLabel to the list.  If a BrainLabel with the same ID
	 * already exists, replaces all values of the old BrainLabel with those
	 * of the new one.
	 * @return The BrainLabel that is present after the label is added.
	 * @throws IllegalArgumentException if the BrainLabel has a parent or
	 * children.
	 */
	public BrainLabel add(final BrainLabel label)
	throws IllegalArgumentException
	{
		// Parent and children are not copied by insertLabel, so a label carrying either would
		// leave the hierarchy and m_roots out of step.
		if ( label.getParent() != null )
		{
			throw new IllegalArgumentException(label + " should not have an " +
					"existing parent.");
		}
		if ( label.getChildren().size() != 0 )
		{
			throw new IllegalArgumentException(label + " should not have any " +
					"children.");
		}
		return insertLabel(label);
	}

	/**
	 * Add a label to this document.
	 *
	 * @param id to identify the label by.
	 * @param color the color of the label; must not be null
	 * @param tag shorthand for the label; must not be null
	 * @param description a brief description of the label; must not be null
	 * @return The brain label that is now in the label list.
	 */
	public BrainLabel add(int id, Color color, String tag, String description)
	{
		return insertLabel(new BrainLabel(id, color, tag, description));
	}

	/**
	 * Fires related property events and synchronizes inserting a new label.
	 */
	private BrainLabel insertLabel(final BrainLabel label)
	{
		// The id is used as an array index here without a range check, so it must be below
		// MAX_SIZE.
		final int id = label.getId();
		final BrainLabel[] labelMap = m_labelMap;
		// check if the current value in the list is valid
		BrainLabel currentLabel = labelMap[id];
		// An existing id keeps its object, parent and children. Only color, tag and description
		// change, and a change event is fired instead of an add event.
		if ( currentLabel != null )
		{
			// copy the new values into the existing label
			currentLabel.setColor(label.getColor());
			currentLabel.setTag(label.getTag());
			currentLabel.setDescription(label.getDescription());
			fireLabelChanged(currentLabel);
			return currentLabel;
		}
		else
		{
			// the new value needs to be added
			synchronized(m_roots)
			{
				synchronized(labelMap)
				{
					labelMap[id] = label;
					// figure out where to insert in the table
					int size = m_labels.size();
					BrainLabel tmpLabel = null;
					int i;
					// The label goes in before the first row with a larger id, which keeps rows
					// sorted by id. For example, with ids 1, 3 and 7, id 5 goes at row 2.
					for ( i = 0; i < size; i++ )
					{
						tmpLabel = (BrainLabel)m_labels.get(i);
						if ( tmpLabel != null && tmpLabel.getId() > id ) break;
					}
					m_labels.insertElementAt(label, i);
				}
				// A newly inserted label has no parent, so it always starts as a root.
				m_roots.add(label);
			}

			// Events fire after the locks are released so listeners can call back into the
			// document.
			fireLabelAdded(label);
			return label;
		}
	}

	/**
	 * Removes label with @param id.  Does not do any checking to see
	 * if the label is currently being used.  Removes the BrainLabel
	 * from the table and reverts all of its children to roots.
	 */
	public void removeLabel(final int id)
	{
		if ( id < 0 || id >= MAX_SIZE ) return;
		BrainLabel label = null;
		final BrainLabel[] labelMap = m_labelMap;
		label = labelMap[id];

		if ( label == null )
		{
			// nothing to remove
			return;
		}
		else
		{
			// make the label we're removing a root.
			label.setParent(null);

			// get the newly discovered roots for firing events
			BrainLabel[] children = null;
			Collection childCol = label.getChildren();
			final int size = childCol.size();
			if ( size > 0 )
			{
				children = new BrainLabel[size];
				childCol.toArray(children);
				for ( int i = 0; i < size; i++ )
				{
					BrainLabel childLabel = children[i];
					childLabel.setParent(null);
				}
			}

			// adjust the label table
			synchronized(m_roots)
			{
				synchronized(labelMap)
				{
					m_labels.remove(label);
					labelMap[id] = null;
				}
				m_roots.remove(label);
				// add the children as roots of the hierarchy
				if ( size > 0 )
					for ( int i = 0; i < size; i++ )
						m_roots.add(children[i]);
			}
			// The event's new value is {label, children}. Children is null when there were none.
			fireLabelRemoved(label, children);
		}
	}

	/**
	 * @return Number of labels in the label list.
	 */
	public int size()
	{
		return m_labels.size();
	}


	/**
	 * @return A String representation of the BrainLabel with the given value.
	 */
	public String getLabelString(int id)
	{
		BrainLabel label = getLabel(id);
		if ( label == null ) return id + ": <undefined>";
		return label.getId() + ": (" + label.getTag() +") " +
			label.getDescription();
	}

	public void setLabelColor(int id, Color color)
	{
		BrainLabel label = getLabel(id);
		if ( label != null )
		{
			label.setColor(color);
			fireLabelChanged(label);
		}
	}

	public Color getLabelColor(int id)
	{
		BrainLabel label = getLabel(id);
		return ( label != null ) ? label.getColor() : null;
	}

	public void setLabelTag(int id, String tag)
	{
		BrainLabel label = getLabel(id);
		if ( label != null )
		{
			label.setTag(tag);
			fireLabelChanged(label);
		}
	}

	public String getLabelTag(int id)
	{
		BrainLabel label = getLabel(id);
		return ( label != null ) ? label.getTag() : null;
	}

	public void setLabelDescription(int id, String description)
	{
		BrainLabel label = getLabel(id);
		if ( label != null )
		{
			label.setDescription(description);
			fireLabelChanged(label);
		}
	}

	public String getLabelDescription(int id)
	{
		BrainLabel label = getLabel(id);
		return ( label != null ) ? label.getDescription() : null;
	}

	/**
	 * Set the parentId of an existing BrainLabel.
	 * @throws IllegalArgumentException if you create a cycle in the hierarchy
	 */
	public void setParent(int childId, int parentId)
	throws IllegalArgumentException
	{
		// A negative parentId means "no parent", so the child is detached. A parentId at or above
		// MAX_SIZE, or an unknown childId, is ignored.
		if ( parentId >= MAX_SIZE || childId < 0 || childId >= MAX_SIZE )
			return;
		final BrainLabel[] labelMap = m_labelMap;
		BrainLabel parent = ( parentId < 0 ) ? null : labelMap[parentId];
		BrainLabel child = labelMap[childId];
		// Can't set a parent for the non-existant label
		if ( child == null )
		{
			return;
		}
		// If the current value is the same as the new value, do nothing
		BrainLabel oldParent = child.getParent();
		if ( parent == oldParent )
		{
			return;
		}
		// ensure that we don't try to create a cycle!
		if ( child == parent || isAncestor(child, parent) )
			throw new IllegalArgumentException("Label " + childId + " is " +
					"already an ancestor of label " + parentId + ".");
		boolean hadParent = oldParent != null;
		child.setParent(parent);
		// Read after the change so the root set follows the actual state.
		boolean hasParent = child.getParent() != null;
		// update the list of root labels if necessary
		if ( hadParent && !hasParent )
		{
			synchronized(m_roots)
			{
				m_roots.add(child);
			}
		}
		else if ( !hadParent && hasParent )
		{
			synchronized(m_roots)
			{
				m_roots.remove(child);
			}
		}
		fireParentChanged(child, oldParent, parent);
	}

	/**
	 * @return metadata associated with this document
	 */
	public MetaData getMetaData()
	{
		// Created lazily, with the date and creator filled in on first access.
		if(m_metaData == null)
		{
			MetaData metaData = new MetaData();
			updateMetaData(metaData);
			m_metaData = metaData;
		}
		return m_metaData;
	}

	public void setMetaData(MetaData metaData)
	{
		updateMetaData(metaData);
		m_metaData = metaData;
		setDirty(true);
	}

	/**
	 * Ensure that the metaData are complete.
	 */
	private void updateMetaData(MetaData metaData)
	{
		// not super important, so ignore any exceptions
		if(metaData.getProperty(META_DATE) == null)
		{
			File file = getFile();
			Date date = null;
			if(file != null)
			{
				try
				{
					date = new Date(file.lastModified());
				}
				catch(Exception e) {}
			}
			if(date == null) date = new Date();
			metaData.setProperty(META_DATE, DATE_FORMAT.format(date));
		}
		if(metaData.getProperty(META_CREATOR) == null)
		{
			metaData.setProperty(META_CREATOR, System.getProperty("user.name"));
		}
	}

	/**
	 * Used to keep the document's creation date current.
	 */
	public void updateCreationDate()
	{
		final MetaData metaData = getMetaData();
		metaData.setProperty(META_DATE, DATE_FORMAT.format(new Date()));
	}

    public void addPropertyChangeListener(final PropertyChangeListener l)
    {
        m_propertyChange.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(final PropertyChangeListener l)
    {
        m_propertyChange.removePropertyChangeListener(l);
    }

    public void addPropertyChangeListener(final String name, final PropertyChangeListener l)
    {
        m_propertyChange.addPropertyChangeListener(name, l);
    }

    public void removePropertyChangeListener(final String name, final PropertyChangeListener l)
    {
        m_propertyChange.removePropertyChangeListener(name, l);
    }

	/**
	 * Notifies the Document's listeners with a PROP_LABEL_CHANGED event.
	 */
	public void fireLabelChanged(BrainLabel label)
	{
		// The old value is null, so PropertyChangeSupport always delivers the event, even when the
		// label object is the same.
		m_propertyChange.firePropertyChange(PROP_LABEL_CHANGED, null,
											label);
	}

	/**
	 * Notifies the Document's listeners with a PROP_LABEL_ADDED event.
	 */
	public void fireLabelAdded(BrainLabel label)
	{
		m_propertyChange.firePropertyChange(PROP_LABEL_ADDED, null, label);
	}

	/**
	 * Notifies the Document's listeners with a PROP_LABEL_REMOVED event.
	 */
	public void fireLabelRemoved(BrainLabel label, BrainLabel[] children)
	{
		m_propertyChange.firePropertyChange(PROP_LABEL_REMOVED, null,
									new Object[] { label, children });
	}


	/**
	 * Notifies the Document's listeners with a PROP_PARENT_CHANGED event.
	 */
	public void fireParentChanged(BrainLabel label, BrainLabel oldParent,
								  BrainLabel newParent)
	{
		// Listeners get the child from getOldValue() and {oldParent, newParent} from
		// getNewValue(). Either parent may be null.
		m_propertyChange.firePropertyChange(PROP_PARENT_CHANGED, label,
											new BrainLabel[] { oldParent,
															   newParent });
	}

	/**
	 * Convenience method to check if a particular BrainLabel is an ancestor
	 * of another.
	 * @param label1 the ancestor
	 * @param label2 the child
	 * @return true if label1 is an ancestor of label2
	 */
	public static boolean isAncestor(final BrainLabel label1,
			final BrainLabel label2)
	{
		// Only the parent chain of label2 is walked. label2 itself is not compared with label1.
		if ( label1 == null || label2 == null ) return false;
		for ( BrainLabel label = label2.getParent(); label != null; label =
				label.getParent() )
			if ( label == label1 ) return true;
		return false;
	}
}
