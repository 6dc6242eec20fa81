/*
 * Holds width, height and depth as doubles, all zero by default, and compares by value across all
 * three fields. The GML converter stores one per label as its bounding box.
 */
package shiva.plugins.filefilters.braingraph.gml;

public class DDimension
{
	public double width;
	public double height;
	public double depth;

	public DDimension()
	{
	}

	public DDimension(double width_in, double height_in, double depth_in)
	{
		width = width_in;
		height = height_in;
		depth = depth_in;
	}

	public DDimension(DDimension init)
	{
		width = init.width;
		height = init.height;
		depth = init.depth;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof DDimension))
			return false;

		DDimension other = (DDimension)obj;

		// Comparing with == means NaN never equals itself, while 0.0 equals -0.0.
		if ( (other.width == width) && 
			(other.height == height) &&
			(other.depth == depth))
			return true;
		else
			return false;
	}
}
