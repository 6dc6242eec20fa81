/*
 * Runs a Swing editor for brain-graph label documents as one shared workspace, whose layout is
 * decoded from an XML resource and whose new, open, save and save-as commands are registered with
 * the application. New and opened documents go through one open action. It rebinds the document
 * listener, rebuilds the tree and table views and hands the document to the graph panel. The id
 * spinner is the hub: tree rows, table rows and graph clicks set it, and gui_idChangeAction loads
 * the matching label into the edit fields, table selection, graph and metadata table. Metadata
 * edits, appends and removals mark the document dirty.
 */
package shiva.plugins.jalriria;

import cookxml.cookswing.CookSwing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;
import shiva.braingraph.event.BrainLabelEvent;
import shiva.braingraph.event.BrainLabelEventListener;
import shiva.braingraph.meta.MetaData;
import shiva.core.ActionCommand;
import shiva.core.Main;
import shiva.interfaces.ShivaPlugin;
import shiva.io.DocManager;
import shiva.io.Document;
import shiva.io.OpenAction;
import shiva.io.WorkSpaceDocManager;
import shiva.plugins.braingraph.BrainGraphPanel;
import shiva.plugins.ui.ColorBox;
import shiva.ui.FramePanel;
import shiva.ui.RecentMenu;
import shiva.workspace.WorkSpaceManager;
import shiva.workspace.XmlWorkSpace;

/**
 * Only one instance exists, since the constructor is private and is called once, by the static
 * field below; start() registers that instance with the workspace manager under WORKSPACE.
 */
public class BrainGraphWorkSpace extends XmlWorkSpace implements ShivaPlugin {
  public final static String PLUGIN_INFORMATION = "BrainGraph editor workspace";
  /**
   * Classpath resource that the constructor decodes into gui_content.
   */
  public final static String XML_RC = "shiva/plugins/jalriria/jalriria.xml";
  public final static String WORKSPACE = "brainGraphWorkSpace";

  /** Names are written as XML tag names, so they cannot start with a digit or a dash. */
  private static final Pattern VALID_METADATA_NAMES = Pattern.compile("([A-Za-z_][A-Za-z0-9_-]*)?");

  /**
   * Shared by both default renderers of the metadata table: each cell's tooltip shows its full
   * text wrapped in an HTML body, and a null cell gets an empty tooltip, while drawing is left to
   * the default renderer.
   */
  private static final TableCellRenderer s_toolTipRenderer = new DefaultTableCellRenderer() {
    public Component getTableCellRendererComponent(JTable table, Object value, 
        boolean isSelected, boolean hasFocus, int row, int column) {
      String toolTip;
      if (value == null) {
        toolTip = "";
      } else {
        toolTip = new StringBuilder("<html><body>")
            .append(value.toString()).append("</body></html>").toString();
      }

      setToolTipText(toolTip);
      return super.getTableCellRendererComponent(table, value, 
          isSelected, hasFocus, row, column);
    }
  };

  public static BrainGraphWorkSpace getInstance() {
    return s_instance;
  } 
  /**
   * Calling this first forces class initialization, which runs the constructor and so builds the
   * whole GUI before registration.
   */
  public static void start() {
    WorkSpaceManager.addWorkSpace(WORKSPACE, getInstance());
  }

  /**
   * Must stay below s_toolTipRenderer: static fields initialize in textual order, and the
   * constructor run here installs that renderer, which would still be null if it were declared
   * later.
   */
  private static final BrainGraphWorkSpace s_instance = new BrainGraphWorkSpace(Main.docManager);

  // GUI State
  private JScrollPane gui_treeViewPane;
  private JScrollPane gui_tableViewPane;

  private FramePanel gui_bgPane;

  /**
   * Holds the id of the label being edited; every handler reads it as a Number.
   */
  private JSpinner gui_idField;
  private ColorBox gui_colorField;
  private JTextField gui_tagField;
  private JTextField gui_descriptField;
  /**
   * Its text switches between Add, for an id with no label, and Apply, for an existing label.
   */
  private JButton gui_nodeApplyButton;

  private JTextField gui_metaNameField;
  private JTextField gui_metaValueField;
  /**
   * Root panel decoded from XML_RC, placed in the main window by showWorkSpace.
   */
  private JPanel gui_content;

  private JTable gui_tableView;
  private JTree gui_treeView;

  private BrainGraphPanel gui_bgView;

  /**
   * Shows the metadata of the current label, or of the document when a non-label tree node is
   * selected; the handlers below read its MetaData back to locate rows.
   */
  private MetaDataTableModel m_metaDataModel = new MetaDataTableModel() {
    // an edit in place changes the document, as an append does
    @Override
    public void setValueAt(Object value, int row, int column) {
      // a new name must make an XML tag once its spaces are written as dashes, or the saved file
      // does not open again
      if (column == 0 && value != null
          && !VALID_METADATA_NAMES.matcher(((String) value).trim().replace(' ', '-')).matches()) {
        // A rejected name is dropped without a message, so the cell keeps its old name: "left
        // side" is checked as "left-side" and passes, while "3rd" fails on its leading digit.
        return;
      }
      // The base model stores the trimmed text, so an accepted name keeps its spaces; the dashes
      // exist only for the check.
      super.setValueAt(value, row, column);
      m_doc.setDirty(true);
    }
  };
  /**
   * Table over the model above; the constructor gives it the tooltip renderers.
   */
  private JTable gui_metaTable = new JTable(m_metaDataModel);

  // State
  private DocManager m_docManager;
  private RecentMenu m_recentMenu;

  /**
   * Null until the first document opens; most handlers return early while it is null.
   */
  private BrainGraphDoc m_doc;
  /**
   * Null when the spinner's id has no label or a non-label tree node is selected; metadata appends
   * then go to the document instead.
   */
  private BrainLabel m_currentLabel;

  private ActionCommand m_newAction = new ActionCommand() {

    @Override
    public void actionPerformed(ActionEvent e) {
      try {

        // A new document starts from an empty property table and takes the same path as an opened
        // file, so it gets fresh views and listeners.
        Hashtable properties = new Hashtable();
        m_openBrainGraphAction.fileOpened(m_docManager, new BrainGraphDoc(properties), properties);
      } catch (Exception e1) { }
    }
  };

  private ActionCommand m_openAction = new ActionCommand() {

    @Override
    public void actionPerformed(ActionEvent e) {
      try {
        m_docManager.open(Main.getParentFrame(), BrainGraphDoc.class, null);
      } catch (Exception ex) {
        ex.printStackTrace();
      }

    }
  };

  private ActionCommand m_saveAction = new ActionCommand() {

    @Override
    public void actionPerformed(ActionEvent e) {
      // Save and save-as do nothing until a document is open.
      if (m_doc == null) {
        return;
      }

      m_docManager.save(m_doc);
    }
  };

  private ActionCommand m_saveAsAction = new ActionCommand() {

    @Override
    public void actionPerformed(ActionEvent e) {
      if (m_doc == null) {
        return;
      }

      m_docManager.saveAs(m_doc);
    }
  };

  private final OpenAction m_openBrainGraphAction = new OpenAction() {

    @Override
    public void fileOpened(DocManager docManager, Document doc, Map properties) 
        throws IOException {
      // Other document types reaching this action are ignored.
      if (!(doc instanceof BrainGraphDoc)) {
        return;
      }

      System.out.println("dealing with brain graph doc");

      // Without this, the old document's label changes would keep refreshing the edit fields.
      if (m_doc != null) {
        m_doc.removePropertyChangeListener(m_docListener);
      }

      // Set before the views are built, because the selection listeners they trigger read m_doc.
      m_doc = (BrainGraphDoc) doc;
      m_doc.addPropertyChangeListener(m_docListener);

      System.out.println("creating tree view");
      // Tree and table are rebuilt for each document rather than reloaded, so their listeners are
      // attached to the new instances here.
      gui_treeView = new BrainGraphTreeView((BrainGraphDoc) doc);
      gui_treeView.addTreeSelectionListener(gui_treeSelectionListener);
      gui_treeViewPane.setViewportView(gui_treeView);

      System.out.println("creating table view");
      gui_tableView = new BrainGraphTableView((BrainGraphDoc) doc);
      gui_tableView.getSelectionModel().addListSelectionListener(gui_selectionAction);
      gui_tableViewPane.setViewportView(gui_tableView);

      System.out.println("creating braingraph view");
      gui_bgView.setDocument(m_doc);
      gui_bgPane.revalidate();

      // The previous document's metadata is dropped until the tree selection below picks a node.
      m_metaDataModel.setMetaData(null);

      m_recentMenu.addList(doc.getFile());

      // Comes after the new views exist, since gui_idChangeAction, which reacts to the spinner,
      // selects and scrolls rows of gui_tableView; selecting the first tree row then shows
      // document metadata or that row's label.
      gui_idField.setValue(new Integer(0));
      gui_treeView.setSelectionInterval(0, 0);
      System.out.println("done");
    }
  };

  private final BrainLabelEventListener gui_labelEventListener = new BrainLabelEventListener() {

    @Override
    public void nodeClicked(BrainLabelEvent e) {
      try {
        BrainLabel label = e.getLabel();
        // A click only moves the spinner; loading the label follows from the spinner's change
        // handling.
        gui_idField.setValue(new Integer(label.getId()));
      } catch (Exception e1) { }
    }
  };

  private final PropertyChangeListener gui_colorAction = new PropertyChangeListener() {

    @Override
    public void propertyChange(PropertyChangeEvent e) {
      try {
        // Colour changes with no current label, such as for an id not yet added, are ignored.
        if (m_currentLabel == null) {
          return;
        }
        m_doc.setLabelColor(m_currentLabel.getId(), (Color)e.getNewValue());
      } catch (Exception e1) { }
    }
  };

  private final ListSelectionListener gui_selectionAction = new ListSelectionListener() {

    @Override
    public void valueChanged(ListSelectionEvent e) {
      // a cleared selection selects no label
      if (gui_tableView == null || gui_tableView.getSelectedRow() < 0) {
        return;
      }

      // Get the id field
      Integer id = (Integer) gui_tableView.getValueAt(gui_tableView.getSelectedRow(), BrainGraphTableModel.ID_COL);

      // gui_idChangeAction selects this same row again, so this listener re-enters once with an
      // unchanged id.
      gui_idField.setValue(id);
    }
  };

  private final ActionListener gui_addAction = new ActionListener() {

    @Override
    public void actionPerformed(ActionEvent e) {
      if (m_doc == null) {
        return;
      }

      int id = ((Number)gui_idField.getValue()).intValue();

      String tag = gui_tagField.getText();
      String descript = gui_descriptField.getText();

      // A negative id or a blank tag adds nothing.
      if (id < 0 || tag == null || tag.trim().length() == 0) {
        return;
      }

      // A blank description falls back to the tag: tag "V1" with description "  " stores "V1" for
      // both, while a null description stays null.
      if (descript != null && descript.trim().length() == 0) {
        descript = tag;
      }

      Color color = gui_colorField.getColorValue();
      m_doc.add(id, color, tag, descript);
      // updateUI reinstalls the views' delegates so they redraw with the new label; the scroll
      // pane is revalidated for the extra row.
      gui_treeView.updateUI();
      gui_tableView.updateUI();
      gui_tableViewPane.revalidate();
    }
  };

  private final ChangeListener gui_idChangeAction = new ChangeListener() {

    @Override
    public void stateChanged(ChangeEvent e) {
      // Read before the null check; the spinner holds a value even with no document.
      int id = ((Number)gui_idField.getValue()).intValue();
      if (m_doc == null) {
        return;
      }

      // Get the label
      BrainLabel label = m_doc.getLabel(id);
      // The current label follows the spinner even when no label matches, so colour changes and
      // appends stop targeting the previous label.
      m_currentLabel = label;
      if (label == null) {
        // An id with no label empties the fields and metadata table and switches the button to
        // Add, ready to create that label.
        clearCurrentLabelState();
        return;
      }

      updateCurrentLabelState();

      // The table row is looked up by id in the document; selecting it triggers
      // gui_selectionAction.
      int row = m_doc.getRowOf(label.getId());
      gui_tableView.getSelectionModel().setSelectionInterval(row, row);

      // Scroll
      Rectangle rect = gui_tableView.getCellRect(row, 0, true);
      gui_tableView.scrollRectToVisible(rect);

      // Only for an existing label do the graph's current label and the metadata table move to it.
      gui_bgView.setCurrentLabel(label);
      m_metaDataModel.setMetaData(label.getMetaData());
    }
  };

  private ActionListener gui_removeAction = new ActionListener() {

    @Override
    public void actionPerformed(ActionEvent e) {
      if (m_doc == null) {
        return;
      }

      // Get the id field
      int id = ((Number)gui_idField.getValue()).intValue();

      // Removing an id with no label does nothing.
      if (m_doc.getLabel(id) == null) {
        return;
      }

      m_doc.removeLabel(id);
      gui_treeView.updateUI();
      gui_tableView.updateUI();
    }
  };

  private TreeSelectionListener gui_treeSelectionListener = new TreeSelectionListener() {

    @Override
    public void valueChanged(TreeSelectionEvent e) {
      try {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
        if (node == null) {
          return;
        }

        // Non-label nodes show the document's metadata
        if (node.getUserObject() instanceof String) {
          // With no current label, appends go to the document's metadata.
          m_currentLabel = null;
          m_metaDataModel.setMetaData(m_doc.getMetaData());
        } else {
          int id = ((BrainLabel) node.getUserObject()).getId();
          // The label is fetched again from the document by id; if that lookup fails, the metadata
          // table keeps what it showed.
          m_currentLabel = m_doc.getLabel(id);
          if (m_currentLabel != null) {
            m_metaDataModel.setMetaData(m_currentLabel.getMetaData());
          }
          // Loads the label into the edit fields through gui_idChangeAction.
          gui_idField.setValue(new Integer(id));
        }

      } catch (Exception e1) { }

    }
  };

  private final ListSelectionListener gui_metaSelectionAction = new ListSelectionListener() {

    @Override
    public void valueChanged(ListSelectionEvent e) {
      // Waits for the final selection event so the fields are filled once.
      if (e.getValueIsAdjusting()) {
        return;
      }

      if (m_doc == null) {
        return;
      }

      MetaData metaData = m_metaDataModel.getMetaData();
      if (metaData == null) {
        return;
      }

      int row = gui_metaTable.getSelectedRow();
      // Rows flatten the metadata: each name maps to a list of values, one row per value, in the
      // map's iteration order, and the walk stops at the first name whose running count passes the
      // row. Example: {a=[x, y], b=[z]} and row 2: after a the count is 2, after b it is 3, so key
      // b, index 2 - (3 - 1) = 0, value z.
      int count = 0;
      String key = null;
      LinkedList list = null;

      Iterator iter = metaData.getProperties().entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        key = (String) entry.getKey();
        list = (LinkedList) entry.getValue();
        count += list.size();
        if (count > row) {
          break;
        }
      }
      if (key == null) {
        return;
      }

      // With no selection row is -1: the first name ends the walk and index is -1 - 0 = -1, so
      // nothing is shown.
      int index = row - (count - list.size());
      if (index < 0) {
        return;
      }
      String value = (String) list.get(index);

      // Copies the row into the entry fields, ready for an edit and append.
      gui_metaNameField.setText(key);
      gui_metaValueField.setText(value);
    }
  };

  private ActionListener gui_removeMetaDataAction = new ActionListener() {

    @Override
    public void actionPerformed(ActionEvent e) {
      if (m_doc == null) {
        return;
      }

      MetaData metaData = m_metaDataModel.getMetaData();
      if (metaData == null) {
        return;
      }

      // Same row walk as gui_metaSelectionAction; with no selection the index comes out negative
      // and nothing is removed.
      int row = gui_metaTable.getSelectedRow();
      int count = 0;
      String key = null;
      LinkedList list = null;

      Iterator iter = metaData.getProperties().entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        key = (String) entry.getKey();
        list = (LinkedList) entry.getValue();
        count += list.size();
        if (count > row) {
          break;
        }
      }

      if (key == null) {
        return;
      }

      int index = row - (count - list.size());
      if (index < 0) {
        return;
      }

      // Removes one value by its position in its name's list, then refreshes the whole table
      // because all later rows shift up.
      metaData.removeProperty(key, index);
      m_metaDataModel.fireTableDataChanged();
      m_doc.setDirty(true);
    }
  };

  private ActionListener gui_appendMetaDataAction = new ActionListener() {

    @Override
    public void actionPerformed(ActionEvent e) {
      if (m_doc == null) {
        return;
      }

      // Both fields are trimmed; either one left empty means nothing is appended.
      String name = gui_metaNameField.getText().trim();
      String value = gui_metaValueField.getText().trim();

      if (name.length() == 0 || value.length() == 0) {
        return;
      }

      // Unlike an in-place rename, spaces are not turned into dashes here, so "left side" is
      // refused while "left-side" passes.
      if (!VALID_METADATA_NAMES.matcher(name).matches()) {
        JOptionPane.showMessageDialog(Main.gui, 
            "Valid metadata names are alphabets, numbers, dashes and underscores.", 
            "Invalid Metadata Name", JOptionPane.ERROR_MESSAGE);
        return;
      }

      MetaData metaData;
      // A label without metadata gets a new MetaData attached, and the table is pointed at it so
      // the appended row shows.
      if (m_currentLabel != null) {
        metaData = m_currentLabel.getMetaData();
        if (metaData == null) {
          metaData = new MetaData();
          m_currentLabel.setMetaData(metaData);
          m_metaDataModel.setMetaData(metaData);
        }
      } else {
        // With no current label the value goes to the document's metadata, but only while the
        // table shows that same object; after an id with no label has emptied the table, nothing
        // is added.
        metaData = m_doc.getMetaData();
        if (metaData != m_metaDataModel.getMetaData()) {
          return;
        }
      }

      metaData.addProperty(name, value);
      m_metaDataModel.fireTableDataChanged();
      m_doc.setDirty(true);
    }
  };

  private BrainGraphWorkSpace(DocManager docManager) {
    // The same open action is the default on both managers, so BrainGraphDoc files opened through
    // either one load into this workspace.
    m_docManager = new WorkSpaceDocManager(docManager);
    m_docManager.setDefaultOpenAction(BrainGraphDoc.class, m_openBrainGraphAction);
    // Label files named on the command line open through the parent manager, into this workspace.
    docManager.setDefaultOpenAction(BrainGraphDoc.class, m_openBrainGraphAction);
		// The recent-file menu is keyed by WORKSPACE and reopens files through the wrapping
		// manager.
		m_recentMenu = RecentMenu.getInstance(WORKSPACE, m_docManager);

    Main.addCommand("JalriRia/new", m_newAction);
    Main.addCommand("JalriRia/open", m_openAction);
    Main.addCommand("JalriRia/save", m_saveAction);
    Main.addCommand("JalriRia/saveAs", m_saveAsAction);
    
    // Decoding is given this object, and gui_bgView, used just below, is never assigned elsewhere
    // in this class, so decoding must run before any gui field is used.
    CookSwing decoder = new CookSwing(this);
    gui_content = (JPanel) decoder.xmlDecode(XML_RC);

    setStatusBar(new SimpleStatusBar());

    gui_bgView.addBrainLabelEventListener(gui_labelEventListener);

    // The model reports every column as String; the Object entry covers lookups that fall back to
    // Object.
    gui_metaTable.setDefaultRenderer(String.class, s_toolTipRenderer);
    gui_metaTable.setDefaultRenderer(Object.class, s_toolTipRenderer);
  }

  @Override
  public String getWorkSpaceName() {
    return WORKSPACE;
  }

  @Override
  public void showWorkSpace() {
    super.showWorkSpace();

    // Runs after the parent's show, replacing the main window's center with this workspace's
    // panel.
    Main.gui.replaceCenterComponent(gui_content);
  }

  /**
   * Copies the current label into the edit fields; a missing description shows as empty text.
   */
  private void updateCurrentLabelState() {
    BrainLabel label = m_currentLabel;

    if (label == null) {
      return;
    }

    gui_colorField.setColorValue(label.getColor());
    gui_tagField.setText(label.getTag());

    String descript = label.getDescription();
    gui_descriptField.setText(descript == null ? "" : descript);

    gui_nodeApplyButton.setText("Apply");
  }

  /**
   * Resets the fields for an id with no label: black colour, empty texts, no metadata, and an Add
   * button.
   */
  private void clearCurrentLabelState() {
    gui_colorField.setColorValue(Color.black);
    gui_tagField.setText("");
    gui_descriptField.setText("");

    m_metaDataModel.setMetaData(null);

    gui_nodeApplyButton.setText("Add");
  }

  /**
   * fileOpened binds this to the open document; it refreshes the fields only when the changed
   * label is the same object as the current label.
   */
  private final PropertyChangeListener m_docListener = new PropertyChangeListener() {

    @Override
    public void propertyChange(PropertyChangeEvent e) {
      if ("labelChanged" == e.getPropertyName()) {
        BrainLabel label = (BrainLabel) e.getNewValue();

        if (label == m_currentLabel) {
          updateCurrentLabelState();
        }
      } 
    }
  };

}
