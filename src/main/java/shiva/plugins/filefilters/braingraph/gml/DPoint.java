package shiva.plugins.filefilters.braingraph.gml;

/**
 * A point in three dimensions, the sibling of DDimension; a GML node's graphics centre.
 */
public class DPoint
{
	public double x;
	public double y;
	public double z;
}
