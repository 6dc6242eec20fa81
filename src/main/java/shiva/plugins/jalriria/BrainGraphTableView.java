/*
 * Shows a BrainGraphDoc in a single-selection JTable whose rows can be dragged out as BrainLabels.
 * The model's Color column gets a color renderer and editor, and the Description column gets a
 * renderer that shows the full text as an HTML tooltip. A drag gesture starts a move that carries
 * the selected row's label under the tree view's data flavor, so the tree view's drop target can
 * re-parent the label.
 */
package shiva.plugins.jalriria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceListener;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;
import shiva.plugins.ui.ColorCellEditor;
import shiva.plugins.ui.ColorCellRenderer;

public
class BrainGraphTableView
	extends JTable
{
	/**
	 * One shared instance renders every description cell: it sets the tooltip to the value wrapped
	 * in an HTML body, or to an empty string for null, then draws the cell normally.
	 */
	private static final TableCellRenderer s_toolTipRenderer = new DefaultTableCellRenderer(){
		public Component
		getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
									 boolean hasFocus, int row, int column) {
			String toolTip = null;
			if(value == null)
				toolTip = "";
			else
				toolTip = new StringBuilder("<html><body>").append(value.toString())
							.append("</body></html>").toString();
			setToolTipText(toolTip);

			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		}
	};

	public BrainGraphTableView(BrainGraphDoc doc) {
		this(new BrainGraphTableModel(doc));
	}

	public BrainGraphTableView(BrainGraphTableModel model) {
		super(model);

		// These apply to any column whose model class is Color, which in BrainGraphTableModel is
		// only COLOR_COL.
		setDefaultRenderer(Color.class, new ColorCellRenderer());
		setDefaultEditor(Color.class, new ColorCellEditor(this));

        TableColumnModel colModel = getColumnModel();
        // The Color column is capped at its preferred width.
        TableColumn column = colModel.getColumn(BrainGraphTableModel.COLOR_COL);
        column.setMaxWidth(column.getPreferredWidth());

        column = colModel.getColumn(BrainGraphTableModel.DESCRIPT_COL);
        column.setCellRenderer(s_toolTipRenderer);

		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setDragEnabled(true);
		// With the transfer handler cleared, drags are handled by the DragSource gesture
		// recognizer created below rather than by Swing's default table transfer.
		setTransferHandler(null);
		DragSource dragSource = new DragSource();
		// dragGestureAction is already set at this point, because field initializers run right
		// after super(model) returns.
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, dragGestureAction);
		m_dragSource = dragSource;
	}

	public DragGestureListener
    dragGestureAction = new DragGestureListener() {
        // Uses the selected row, and with single selection there is at most one. The BrainLabel
        // itself is put in the transferable, and the tree view's drop handler accepts it directly.
        public void dragGestureRecognized(DragGestureEvent e) {
			BrainGraphTableModel model = (BrainGraphTableModel)getModel();
			BrainLabel node = model.getLabel(getSelectedRow());
			if(node == null)
				return;

			Cursor cursor = DragSource.DefaultMoveDrop;
			try {
				m_dragSource.startDrag(e, cursor,
							new TransferableWrapper(node, BrainGraphTreeView.BRAIN_GRAPH_FLAVORS),
							dragSourceAction);
			}
			catch(Exception ex) {
				// A failed startDrag only prints the stack trace, and no drag takes place.
				ex.printStackTrace();
			}
		}
	};
    
    /**
     * An empty adapter: the drag source needs a listener, but no drag events are acted on.
     */
    public DragSourceListener
    dragSourceAction = new DragSourceAdapter() {
    };

	private DragSource
		m_dragSource;

}
