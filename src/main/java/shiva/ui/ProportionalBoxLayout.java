package shiva.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BoxLayout;

/**
 * A layout manager that positions components in either horizontal
 * or vertical order based on the component's preferred sizes. 
 * <P>
 * This class takes a container's components and places them one after
 * another along the axis, starting from the top left. If the components
 * exceed the container's length along the axis, the container is enlarged.
 * <P>
 * If a component implements the interface ProportionalComponent then
 * the layout manager uses its size proportions rather than its prefered size
 * to set the size of the component.
 * @see shiva.ui.ProportionalComponent
 */
public class ProportionalBoxLayout implements LayoutManager 
{
	/**
	 * BoxLayout.Y_AXIS stacks components downward; any other value lays them out left to right.
	 */
	private int m_axis;

	public ProportionalBoxLayout(int axis)
	{
		m_axis = axis;
	}

	/**
	 * Not used by this layout.
	 */
	public void addLayoutComponent(String name, Component comp) {}
  /**
   * Lays out the specified container using this layout. This method reshapes
   * the components in the specified container along the layout's axis.
   * @param container the specified container being laid out
   * @see Container
   */

  public void layoutContainer(Container container) 
	{
		int axis = m_axis; 
		Dimension size = container.getSize();
		Component[] comps = container.getComponents();
		Insets insets = container.getInsets();
		int startX = insets.left;
		int startY = insets.top;

		int width = size.width - insets.left - insets.right;
		int height = size.height - insets.top - insets.bottom;

		// Vertical: each component starts at the left inset, and the heights add up in startY.
		if ( axis == BoxLayout.Y_AXIS )
		{
			for ( int i = 0; i < comps.length; i++ )
			{
				Component comp = comps[i];
				comp.setLocation(startX, startY);
				int h = 0;

				if ( comp instanceof ProportionalComponent )
				{
					int[] prop = ((ProportionalComponent)comp)
							.getSizeProportions();
					// Height follows the proportions against the inner width. For example,
					// proportions {4,1} with width 200 give height 50.
					h = (prop[1] * width) / prop[0];
					comp.setSize(width,h);
				}
				else
				{
					Dimension minSize = comp.getMinimumSize();
					Dimension maxSize = comp.getMaximumSize();
					// The checks run in this order: the minimum size wins when it doesn't fit,
					// then the maximum size when it fits, then the preferred size. A component
					// whose minimum is wider than the inner width keeps that width and overhangs.
					if ( minSize.width >=  width )
					{
						h = minSize.height;
						comp.setSize(minSize.width, h);
					}
					else if ( maxSize != null && maxSize.width <= width )
					{
						h = maxSize.height;
						comp.setSize(maxSize.width, h);
					}
					else
					{
						Dimension prefSize = comp.getPreferredSize();
						if ( prefSize != null )
						{
							if ( prefSize.width <= width )
							{
								h = prefSize.height;
								comp.setSize(prefSize.width, h);
							}
							else
							{
								// A preferred size that is too wide is scaled down with its aspect
								// ratio kept. For example, 400x100 in width 200 becomes 200x50.
								h = (prefSize.height * width) / prefSize.width;
								comp.setSize(width,h);
							}
						}
						else
						{
							// With no preferred size the component becomes a square as wide as the
							// inner width.
							h = width;
							comp.setSize(width,h);
						}
					}
				}
				startY += h;
			}

			// The container only grows to fit the stacked heights. It is never shrunk, and its
			// width is left as is.
			if ( size.height < startY+insets.bottom )
				container.setSize(size.width, startY + insets.bottom); 
		}
		else
		{
			// Horizontal: this mirrors the vertical case with width and height swapped, and widths
			// add up in startX.
			for ( int i = 0; i < comps.length; i++ )
			{
				Component comp = comps[i];
				comp.setLocation(startX, startY);
				int w = 0;

				if ( comp instanceof ProportionalComponent )
				{
					int[] prop = ((ProportionalComponent)comp)
							.getSizeProportions();
					// For example, proportions {4,1} with height 50 give width 200.
					w = (prop[0] * height) / prop[1];
					comp.setSize(w,height);
				}
				else
				{
					Dimension minSize = comp.getMinimumSize();
					Dimension maxSize = comp.getMaximumSize();
					// Same order as the vertical case: minimum, then maximum, then preferred.
					if ( minSize.height >=  height )
					{
						w = minSize.width;
						comp.setSize(w, minSize.height);
					}
					else if ( maxSize != null && maxSize.height <= height )
					{
						w = maxSize.width;
						comp.setSize(w, maxSize.height);
					}
					else
					{
						Dimension prefSize = comp.getPreferredSize();
						if ( prefSize != null )
						{
							if ( prefSize.height <= height )
							{
								w = prefSize.width;
								comp.setSize(w, prefSize.height);
							}
							else
							{
								// For example, a preferred 100x400 in height 200 becomes 50x200.
								w = (prefSize.width * height) / prefSize.height;
								comp.setSize(w,height);
							}
						}
						else
						{
							w = height;
							comp.setSize(w,height);
						}
					}
				}
				startX += w;
			}

			// Grows only the width; the height is left as is.
			if ( size.width < startX+insets.right )
				container.setSize(startX+insets.right, size.height); 
		}
	}

  public Dimension minimumLayoutSize(Container container) {
    Component[] comps = container.getComponents();
		LinkedList dimList = new LinkedList();
		for ( int i = 0; i < comps.length; i++ )
		{
			dimList.add(comps[i].getMinimumSize());
		}
		dimList.add(insetsSize(container));
		return sumDimensions(dimList);
	}

  public Dimension preferredLayoutSize(Container container) {
		Component[] comps = container.getComponents();
		LinkedList dimList = new LinkedList();
		for ( int i = 0; i < comps.length; i++ )
		{
			dimList.add(comps[i].getPreferredSize());
		}
		dimList.add(insetsSize(container));
		Dimension size = sumDimensions(dimList);

		// The preferred size is never smaller than the minimum in either direction.
		Dimension minSize = minimumLayoutSize(container);

		if ( size.width < minSize.width )
			size.width = minSize.width;
		if ( size.height < minSize.height )
			size.height = minSize.height;
		return size;
	}

	/**
	 * Not used by this layout.
	 */
	public void removeLayoutComponent(Component comp) {}

	/**
	 * Sums the dimensions on the list along the appropriate axis.
	 */ 
	private Dimension sumDimensions(LinkedList dimList)
	{
		int width = 0, height = 0;

		Iterator iter = dimList.iterator();
		while ( iter.hasNext() )
		{
			Dimension dim = (Dimension)iter.next();
			// Null sizes are skipped rather than counted as zero.
			if ( dim == null )
				continue;

			// Along the axis sizes add up, and across it the largest wins. The sum is capped at
			// Integer.MAX_VALUE, so components reporting huge sizes don't wrap to a negative
			// total.
			if ( m_axis == BoxLayout.Y_AXIS )
			{
				width = Math.max(width, dim.width);
				height = (int)Math.min((long)dim.height + height, Integer.MAX_VALUE);
			}
			else
			{
				height = Math.max(height, dim.height);
				width = (int)Math.min((long)dim.width + width, Integer.MAX_VALUE);
			}
		}
		return new Dimension(width,height);
	}

	/**
	 * Returns the size of the insets.
	 */
	private Dimension insetsSize(Container container)
	{
		Insets insets = container.getInsets();
		return new Dimension(insets.left + insets.right, 
				              insets.top + insets.bottom);
	}
}
