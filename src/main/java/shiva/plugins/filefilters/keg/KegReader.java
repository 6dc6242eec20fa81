package shiva.plugins.filefilters.keg;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import shiva.braingraph.BrainGraphDoc;
import shiva.core.Main;
import shiva.editworkspace.EditWorkSpace;
import shiva.interfaces.ShivaPlugin;
import shiva.io.DocFilter;
import shiva.io.DocManager;
import shiva.io.Document;
import shiva.io.ReaderWriter;
import shiva.sliceview.imagepipe.AlphaCompositeAction;
import shiva.tools.Painter;
import shiva.util.ColorMapUtils;
import shiva.util.VolumeBufferUtils;
import shiva.volume.CompositeLayer;
import shiva.volume.CompositeSource;
import shiva.volume.VolumeBuffer;
import shiva.workspace.WorkSpaceManager;

/**
 * Reads and writes a composite ("keg") file: a small XML document listing the volume file of each
 * layer with its layer type, channel and alpha, and the label document.
 * <pre>
 * &lt;keg label="labels.bgx"&gt;
 *   &lt;layer file="t1.hdr" type="OverlayLayer" alpha="1.0"/&gt;
 *   &lt;layer file="paint.hdr" type="PaintLayer" alpha="0.3"/&gt;
 *   &lt;layer file="mask.hdr" type="MaskLayer"/&gt;
 * &lt;/keg&gt;
 * </pre>
 * File names are relative to the keg file. Reading opens each member into the root composite
 * through the open actions the workspace publishes on its DocManager.
 */
public class KegReader implements ShivaPlugin, ReaderWriter
{
	public static final String PLUGIN_DESCRIPTION = "Composite (keg) loader";

	private static final String s_descript = "Composite";
	private static final String[] s_exts = { ".keg" };
	private static final KegReader s_reader = new KegReader();
	private static final DocFilter s_filter = new DocFilter(s_reader, CompositeSource.class, s_descript, s_exts);

	/** Layer type -> DocManager property holding the open action for it. */
	private static final Hashtable s_openActions = new Hashtable();
	static {
		s_openActions.put(VolumeBufferUtils.OVERLAY_LAYER, "OpenVolumeAction.openOverlay");
		s_openActions.put(VolumeBufferUtils.CHANNEL_LAYER, "OpenVolumeAction.openChannel");
		s_openActions.put(VolumeBufferUtils.PAINT_LAYER, "OpenVolumeAction.openLabel");
		s_openActions.put(VolumeBufferUtils.MASK_LAYER, "OpenVolumeAction.openMask");
	}

	/** Registers the filter for reading and writing composites. */
	public static void start()
	{
		Main.docManager.addReadFilter(s_filter);
		Main.docManager.addWriteFilter(s_filter);
	}

	private KegReader()
	{
	}

	public Document open(DocManager manager, File file, Hashtable properties) throws IOException
	{
		// plain command-line files open through Main.docManager: a composite opens in the edit
		// workspace, through its DocManager, as from its menu
		if (manager.getProperty("rootComposite") == null) {
			WorkSpaceManager.setCurrentWorkSpace(EditWorkSpace.WORKSPACE);
			return EditWorkSpace.docManager.open(file, CompositeSource.class, new Hashtable());
		}
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception ex) {
			throw new IOException("Unable to read " + file + ": " + ex);
		}
		File dir = file.getAbsoluteFile().getParentFile();

		if (root.hasAttribute("label"))
			manager.open(new File(dir, root.getAttribute("label")), BrainGraphDoc.class, new Hashtable());

		NodeList layers = root.getElementsByTagName("layer");
		for (int i = 0; i < layers.getLength(); i++) {
			Element layer = (Element)layers.item(i);
			Hashtable p = new Hashtable();
			p.put(DocManager.OPENACTION, manager.getProperty((String)s_openActions.get(layer.getAttribute("type"))));
			// one refresh for all members, made by the composite's open action
			p.put("DelayView", Boolean.TRUE);
			if (layer.hasAttribute("alpha"))
				p.put("AdjustAlpha", Float.valueOf(layer.getAttribute("alpha")));
			if (layer.hasAttribute("channel"))
				p.put("ChannelID", Integer.valueOf(layer.getAttribute("channel")));
			manager.open(new File(dir, layer.getAttribute("file")), VolumeBuffer.class, p);
		}

		((Document)manager.getProperty("rootComposite")).setWriter(this);
		CompositeSource doc = new CompositeSource(file.getName());
		doc.setProperty("UpdateVolume", Boolean.TRUE);
		return doc;
	}

	/**
	 * Volumes and the label document are saved first where needed (new ones ask for a file); a
	 * cancelled save cancels the whole save.
	 */
	public boolean save(DocManager manager, Document document, File file, Hashtable properties) throws IOException
	{
		CompositeSource src = (CompositeSource)document;
		File dir = file.getAbsoluteFile().getParentFile();
		try {
			org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = xml.createElement("keg");
			xml.appendChild(root);

			Painter painter = (Painter)manager.getProperty("labelPainter");
			BrainGraphDoc labelDoc = (painter == null) ? null : painter.getLabelDoc();
			if (labelDoc != null) {
				if (!manager.save(labelDoc))
					return false;
				if (labelDoc.getFile() != null)
					root.setAttribute("label", relative(dir, labelDoc.getFile()));
			}

			for (int i = 0; i < src.size(); i++) {
				CompositeLayer layer = src.getLayer(i);
				if (!(layer.getSource() instanceof VolumeBuffer))
					continue;
				VolumeBuffer vb = (VolumeBuffer)layer.getSource();
				if (!manager.save(vb))
					return false;
				if (vb.getFile() == null)
					continue;
				Element e = xml.createElement("layer");
				e.setAttribute("file", relative(dir, vb.getFile()));
				e.setAttribute("type", (String)layer.getProperty(VolumeBufferUtils.LAYER_TYPE));
				if (VolumeBufferUtils.isChannelLayer(layer))
					e.setAttribute("channel", String.valueOf(ColorMapUtils.getColorMapID(layer.getColorMap())));
				if (layer.getCompositeAction() instanceof AlphaCompositeAction)
					e.setAttribute("alpha", String.valueOf(((AlphaCompositeAction)layer.getCompositeAction()).getAlpha()));
				root.appendChild(e);
			}

			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(xml), new StreamResult(file));
		} catch (Exception ex) {
			throw new IOException("Unable to write " + file + ": " + ex);
		}
		return true;
	}

	private static String relative(File dir, File file)
	{
		return dir.toPath().relativize(file.getAbsoluteFile().toPath()).toString();
	}
}
