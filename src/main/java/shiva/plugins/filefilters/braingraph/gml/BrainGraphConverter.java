/*
 * Builds a BrainGraphDoc from a parsed GML tree. Every node list with an id becomes a label,
 * colored black, whose GML label serves as both tag and name. All labels are added before any edge
 * is applied. Each edge with integer source and target then calls setParent(target, source), so
 * source acts as the head and target as the tail. Optional graphics and LBG.* values on a node are
 * stored as label properties under the public key constants.
 */
package shiva.plugins.filefilters.braingraph.gml;

import java.awt.Color;
import java.util.Hashtable;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;

public class BrainGraphConverter
{
	public static final String POSITION = "position";
	public static final String BOUNDING_BOX = "boundingBox";
	public static final String IMAGE_SRC = "imageSrc";
	public static final String TEMPERATURE = "temperature";
	public static final String SHAPE = "shape";
	public static final String LABEL = "label";
	public static final String LABEL_IN = "in";
	public static final String LABEL_CENTER	= "center";
	public static final String LABEL_BELOW = "below";
	public static final String LINE_STYLE = "lineStyle";
	public static final String POINTS = "points";

	public static BrainGraphDoc createBrainGraph(GMLObject gml, Hashtable properties)
	{
		BrainGraphDoc doc = new BrainGraphDoc(properties);

		/* Loop over nodes. */
		for (GMLObject nodegml = gml.getGMLSubObject("node",GMLObject.GMLlist, false) ;
			nodegml != null ;
			nodegml = gml.getNextGMLSubObject())
		{
			createLabel(doc, nodegml);
		}

		/* Loop over edges. */
		for (GMLObject edgegml = gml.getGMLSubObject("edge",GMLObject.GMLlist, false) ;
			edgegml != null ;
			edgegml = gml.getNextGMLSubObject())
		{
			Integer source = (Integer)edgegml.getValue("source",GMLObject.GMLinteger);
			Integer target = (Integer)edgegml.getValue("target",GMLObject.GMLinteger);

			// An edge that lacks either endpoint is skipped.
			if ((source != null) && (target != null))
			{
				doc.setParent(target.intValue(), source.intValue());
			}
		}
	
		return doc;
	}

	private static BrainLabel createLabel(BrainGraphDoc doc, GMLObject gml)
	{
		String tag = (String)gml.getValue("label",GMLObject.GMLstring);
		Integer id = (Integer)gml.getValue("id",GMLObject.GMLinteger);
	
		// no id in the node?
		if (id == null)
			return null;

		// The tag is used as the name too, and may be null when the node has no label string.
		BrainLabel label = doc.add(id.intValue(), Color.black, tag, tag);
		GMLObject graphics;

		boolean gotw=false;
		boolean goth=false;

		if ((graphics = gml.getGMLSubObject("graphics",GMLObject.GMLlist, false)) != null)
		{
			// position
			DPoint position = new DPoint();
			GMLObject center;
			Double tmp;

			if ((center = graphics.getGMLSubObject("center",GMLObject.GMLlist, false)) != null)
			{
				if ((tmp = (Double)center.getValue("x",GMLObject.GMLreal)) != null)
					position.x = tmp.doubleValue();
				if ((tmp = (Double)center.getValue("y",GMLObject.GMLreal)) != null)
					position.y = tmp.doubleValue();
				if ((tmp = (Double)center.getValue("z",GMLObject.GMLreal)) != null)
					position.z = tmp.doubleValue();
			}

			label.setProperty(POSITION, position);

			// bounding box
			DDimension bound = new DDimension();

			if ((tmp = (Double)graphics.getValue("width",GMLObject.GMLreal)) != null)
			{
				bound.width = tmp.doubleValue();
				gotw = true;
			}
			if ((tmp = (Double)graphics.getValue("height",GMLObject.GMLreal)) != null)
			{
				bound.height = tmp.doubleValue();
				goth = true;
			}
			if ((tmp = (Double)graphics.getValue("depth",GMLObject.GMLreal)) != null)
				bound.depth = tmp.doubleValue();

			label.setProperty(BOUNDING_BOX, bound);

			// image source
			String image_loc;

			if ((image_loc = (String)graphics.getValue("Image.Location",GMLObject.GMLstring)) != null)
				label.setProperty(IMAGE_SRC, image_loc);
		}

		// shape
		String shape = (String)gml.getValue("LBG.shape", GMLObject.GMLstring);
		if (shape != null)
			label.setProperty(SHAPE, shape.toUpperCase());

		// temperature
		Double temp = (Double)gml.getValue("LBG.Temperature", GMLObject.GMLreal);
		if (temp != null)
			label.setProperty(TEMPERATURE, temp);

		/* label location */
		String labelPosition = (String)gml.getValue("LBG.labelPosition", GMLObject.GMLstring);
		// The final else belongs to the length check. For example, "Inside" gives in, "center"
		// gives center, and an empty string gives below. Any other first letter, such as in
		// "below", and a missing value leave the property unset.
		if (labelPosition != null)
			if (labelPosition.length() > 0)
				if ((labelPosition.charAt(0)=='i') || (labelPosition.charAt(0)=='I'))
					label.setProperty(LABEL, LABEL_IN);
				else if ((labelPosition.charAt(0)=='c') || (labelPosition.charAt(0)=='C'))
					label.setProperty(LABEL, LABEL_CENTER);
				else {}
			else
				label.setProperty(LABEL, LABEL_BELOW);

		// Null is returned for a missing or empty tag, but the label has already been added to the
		// document by this point.
		if ((label.getTag() == null) || (label.getTag().length() == 0))
			return null;
		else
			return label;
	}




}
