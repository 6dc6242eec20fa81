package shiva.braingraph;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import shiva.braingraph.meta.MetaData;

/**
 * Wrapper for a brain label
 */
public class BrainLabel implements Comparable
{
	/** Label number */
	private final int m_id;
	/** Current color of the label */
	private Color m_color;
	/** Abbreviated tag for the label */
	private String m_tag;
	/** Descriptive name */
	private String m_description;
	/** Parent label in the hierarchy */
	private BrainLabel m_parent;
	/** Children of the label in the hierarchy */
	private final Set m_children = new TreeSet();
	/** Metadata about the label */
	private MetaData m_metaData;
	/** Table to hold the named properties of the label */
	private final Map m_properties = new HashMap();

	/**
	 * Constructs new BrainLabel with same values as the given BrainLabel.
	 *
	 * @param label the value to copy
	 */
	public BrainLabel(BrainLabel label)
	{
		// Only id, color, tag and description are copied. Parent, children, properties and
		// metadata start empty.
		this(label.m_id, label.m_color, label.m_tag, label.m_description);
	}

	/**
	 * Constructs a new label with designations for the given parameters.
	 *
	 * @param id value of label
	 * @param color color of label
	 * @param tag shorthand for label
	 * @param description description of label
	 */
	public BrainLabel(final int id, final Color color, final String tag,
			final String description)
	{
		// Ids start at 0, which keeps compareTo's subtraction from overflowing.
		if ( id < 0 || color == null || tag == null || description == null )
			throw new IllegalArgumentException("Invalid BrainLabel values");
		m_id = id;
		m_color = color;
		m_tag = tag;
		m_description = description;
	}

	public Object getProperty(final String name)
	{
		return m_properties.get(name);
	}
	public void setProperty(final String name, final Object value)
	{
		// Storing null removes the entry, so a property never maps to null.
		if ( value == null ) m_properties.remove(name);
		else m_properties.put(name, value);
	}

	public BrainLabel getParent()
	{
		return m_parent;
	}

	public Collection getChildren()
	{
		return m_children;
	}

	public int getId()
	{
		return m_id;
	}

	public void setColor(final Color color)
	{
		// A null color, tag or description is ignored, so none of them is ever null after
		// construction.
		if(color == null) return;
		m_color = color;
	}

	public Color getColor()
	{
		return m_color;
	}

	public void setTag(final String tag)
	{
		if(tag == null) return;
		m_tag = tag;
	}

	public String getTag()
	{
		return m_tag;
	}

	public void setDescription(final String description)
	{
		if(description == null) return;
		m_description = description;
	}

	public String getDescription()
	{
		return m_description;
	}

	/**
	 * Orders BrainLabels by ascending id.  For example,
	 * <p>
	 * <code>
	 * BrainLabel[] array = new BrainLabel[100];
	 * initialize
	 * Arrays.sort(array);
	 * </code>
	 * will leave the array sorted by BrainLabel id.  If there are multiple
	 * BrainLabels with the same id, result will be unpredictable.  Also,
	 * if o is not a BrainLabel, the BrainLabel is smaller than the o.
	 * </p>
	 * @param o implicitly cast as BrainLabel if it is one
	 * @return The difference in BrainLabel ids.
	 */
	public int compareTo(final Object o)
	{
		if ( !( o instanceof BrainLabel ) ) return -1;
		// Example: ids 3 and 7 give -4. m_children is a TreeSet ordered by this, so children
		// iterate by ascending id, and two children with the same id count as one.
		return m_id - ((BrainLabel)o).m_id;
	}

	@Override
	public String toString()
	{
		return m_id + ": " + getDescription();
	}

	/**
	 * The hierarchy is changed only through this method, which keeps m_parent and the parent's
	 * m_children consistent. The label leaves the old parent's set before it joins the new one.
	 */
	void setParent(final BrainLabel label)
	{
		final BrainLabel oldParent = m_parent;
		m_parent = label;
		if(oldParent != null)
		{
			synchronized(oldParent.m_children)
			{
				oldParent.m_children.remove(this);
			}
		}
		if(label != null)
		{
			synchronized(label.m_children)
			{
				label.m_children.add(this);
			}
		}
	}

	void addChild(final BrainLabel label)
	{
		if(label == null) return;
		label.setParent(this);
	}

	void removeChild(final BrainLabel label)
	{
		if(label == null) return;
		label.setParent(null);
	}

	public MetaData getMetaData()
	{
		return m_metaData;
	}

	public void setMetaData(MetaData metaData)
	{
		m_metaData = metaData;
	}
}
