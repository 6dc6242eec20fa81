/*
 * Renders tree nodes whose user object is a CompositeLayer and leaves other nodes to the default
 * renderer with no tooltip. For a layer, it sets the tooltip to the source description and builds
 * a CompositeIcon. That icon has a disabled marker first when the layer is disabled, then one type
 * icon: paint, mask, or a color icon chosen by the layer's color map. All icons are loaded once as
 * class constants from the classpath through Main's class loader.
 */
package shiva.plugins.ui;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import shiva.core.Main;
import shiva.util.ColorMapUtils;
import shiva.util.VolumeBufferUtils;
import shiva.volume.CompositeLayer;

/**
 * Tree cell renderer for composite layers.
 */
public class CompositeLayerRenderer extends DefaultTreeCellRenderer {
	private static final ImageIcon m_paintIcon = new ImageIcon(Main.class
			.getClassLoader().getResource(
					"shiva/resources/icons/label_icon.png"));

	private static final ImageIcon m_maskIcon = new ImageIcon(Main.class
			.getClassLoader().getResource(
					"shiva/resources/icons/mask_icon.png"));

	/**
	 * Indexed by ColorMapUtils.getColorMapID, so this order must match the ids that method
	 * returns, and an id outside 0 to 4 throws an index exception.
	 */
	private static final ImageIcon[] m_colorIcon = {
			new ImageIcon(Main.class.getClassLoader().getResource(
					"shiva/resources/icons/gray_icon.png")),
			new ImageIcon(Main.class.getClassLoader().getResource(
					"shiva/resources/icons/red_icon.png")),
			new ImageIcon(Main.class.getClassLoader().getResource(
					"shiva/resources/icons/green_icon.png")),
			new ImageIcon(Main.class.getClassLoader().getResource(
					"shiva/resources/icons/blue_icon.png")),
			new ImageIcon(Main.class.getClassLoader().getResource(
					"shiva/resources/icons/rgb.gif")), };

	private static final ImageIcon m_disabledIcon = new ImageIcon(Main.class
			.getClassLoader().getResource(
					"shiva/resources/icons/disable.gif"));

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
				row, hasFocus);

		// The cast assumes every node in the tree is a DefaultMutableTreeNode.
		Object obj = ((DefaultMutableTreeNode) value).getUserObject();
		if (obj instanceof CompositeLayer) {
			CompositeLayer layer = (CompositeLayer) obj;
			String descript = layer.getSource().getDescription();

			setToolTipText(descript);

			CompositeIcon icon = new CompositeIcon();

			if (VolumeBufferUtils.isDisabledLayer(layer)) {
				icon.addIcon(m_disabledIcon);
			}

			if (VolumeBufferUtils.isPaintLayer(layer)) {
				icon.addIcon(m_paintIcon);
			} else if (VolumeBufferUtils.isMaskLayer(layer)) {
				icon.addIcon(m_maskIcon);
			} else {
				icon.addIcon(m_colorIcon[ColorMapUtils.getColorMapID(layer
						.getColorMap())]);
			}

			setIcon(icon);
		} else {
			setToolTipText(null);
		}

		return this;
	}
}
