/*
 * Builds workspace UIs from XML with CookXml through one shared tag library that extends the Swing
 * one. The workspace creator publishes the target workspace as the engine's "workspace" property.
 * The menubar, toolbar, menuitem and button creators read that property to reuse existing bars and
 * bind commands, so later decodes merge into what earlier ones built. decode turns a resource or a
 * plugin's element into a workspace. init gives the plugin manager's library a workspace tag that
 * loads referenced files into registered workspaces.
 */
package shiva.workspace;

import cookxml.common.InheritableTagLibrary;
import cookxml.cookswing.CookSwing;
import cookxml.cookswing.converter.ImageIconConverter;
import cookxml.cookswing.converter.KeyStrokeConverter;
import cookxml.core.CookXml;
import cookxml.core.DecodeEngine;
import cookxml.core.NoAdd;
import cookxml.core.TagLibrary;
import cookxml.core.adder.CallFunctionAdder;
import cookxml.core.adder.DefaultAdder;
import cookxml.core.creator.Creator;
import cookxml.core.creator.DefaultCreator;
import cookxml.core.setter.ConstantSetter;
import cookxml.core.setter.DefaultSetter;
import cookxml.core.setter.DoNothingSetter;
import cookxml.core.util.DocumentElement;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;

import shiva.core.Main;
import shiva.interfaces.StatusBar;
import shiva.pluginmanager.PluginManager;
import shiva.ui.JMenuFactory;
import shiva.ui.JToolBarFactory;
import shiva.ui.URLMenuItem;

/**
 * Creates an XML parser to load a work space.
 * 
 */
public class WorkSpaceLoader {
  /**
   * Built once and shared by every decode, including those started from plugin workspace tags;
   * tags not overridden below keep their Swing library behaviour.
   */
  private static final InheritableTagLibrary s_tagLibrary =
    new InheritableTagLibrary(CookSwing.getSwingTagLibrary()); 

  static {
    // Runs at class initialisation, so the library is configured before getTagLibrary or any
    // decode can reach it.
    setupPluginTags(s_tagLibrary);
  }

  private static void setupPluginTags(InheritableTagLibrary tagLibrary) {
    // Registers converters for attribute values of type KeyStroke and Icon.
    tagLibrary.setConverter(KeyStroke.class, KeyStrokeConverter.getInstance());
    tagLibrary.setConverter(Icon.class, ImageIconConverter.getInstance());

    // The workspace tag yields the object handed to CookXml as "this" instead of creating one;
    // decode(String) hands none, so there it creates a workspace named by its name attribute.
    tagLibrary.setCreator("workspace",
      new WorkSpaceCreator());
    // A plugin's workspace section names its workspace; decode reads the name itself.
    tagLibrary.setSetter("workspace","name",DoNothingSetter.getInstance());
    // Each adder handles a child of workspace whose type matches its parameter and passes it to
    // the named XmlWorkSpace method; for example, a JMenuBar child goes to setMenuBar.
    tagLibrary.addAdder("workspace",
      new CallFunctionAdder("setMenuBar",
        XmlWorkSpace.class, JMenuBar.class));
    tagLibrary.addAdder("workspace",
      new CallFunctionAdder("setToolBar",
        XmlWorkSpace.class, JToolBar.class));
    tagLibrary.addAdder("workspace",
      new CallFunctionAdder("setStatusBar",
        XmlWorkSpace.class, StatusBar.class));


    // The menubar and toolbar creators return the workspace's existing bar when it has one, so a
    // second decode adds into it rather than replacing it.
    tagLibrary.setCreator("menubar", new MenuBarCreator());
    tagLibrary.setCreator("menu",new MenuCreator());

    // One setter shared by the menu, custommenu and menuitem mnemonics; it resolves the attribute
    // against the constants of KeyEvent.
    ConstantSetter mnemonicConstantSetter = new ConstantSetter(KeyEvent.class);
    tagLibrary.setSetter("menu","mnemonic",mnemonicConstantSetter);
    
    // if there is custommenu with a command of "Edit", the application will
    // get the menu named "Edit" from Main.getGlobal() and add that menu
    // to the workspace. 
    tagLibrary.setCreator("custommenu", new CustomMenuCreator());
    tagLibrary.setSetter("custommenu","mnemonic",mnemonicConstantSetter);

    tagLibrary.setCreator("menuitem", new MenuItemCreator());
    tagLibrary.setSetter("menuitem","mnemonic",mnemonicConstantSetter);
    // MenuItemCreator reads command itself, so the default setter must not also try to apply it to
    // the item.
    tagLibrary.setSetter("menuitem","command", DoNothingSetter.getInstance());

    tagLibrary.setCreator("urlmenuitem",
      DefaultCreator.getCreator(URLMenuItem.class));

    tagLibrary.setCreator("separator", new SeparatorCreator());

    tagLibrary.setCreator("toolbar", new ToolBarCreator());
    tagLibrary.setCreator("button", new ButtonCreator());
    // Same for button, whose command ButtonCreator reads.
    tagLibrary.setSetter("button","command", DoNothingSetter.getInstance());

    // Fallbacks: a null tag or attribute name covers every tag and attribute not given its own
    // adder or setter above.
    tagLibrary.setAdder(null,DefaultAdder.getInstance());
    tagLibrary.setSetter(null,null,DefaultSetter.getInstance());
  }

  /**
   * Changes made through the returned library affect every later decode.
   */
  public static InheritableTagLibrary getTagLibrary() {
    return s_tagLibrary;
  }

  /**
   * Setup the xml parser.
   */
  public static void init() {
    // Only decodes run after init see this workspace tag. The name, src and default attributes are
    // read straight from the element, so their setters do nothing.
    TagLibrary pluginTagLib = PluginManager.getTagLibrary();
    pluginTagLib.setCreator("workspace",new PluginWorkSpaceCreator());
    pluginTagLib.setSetter("workspace","name",DoNothingSetter.getInstance());
    pluginTagLib.setSetter("workspace","src",DoNothingSetter.getInstance());
    pluginTagLib.setSetter("workspace","default",DoNothingSetter.getInstance());
  }

  /**
   * Creates a parser factory that does not resolve external entities.
   */
  private static DocumentBuilderFactory newDocumentBuilderFactory()
    throws ParserConfigurationException {
    // A new factory is made per parse. setFeature throws ParserConfigurationException if the
    // parser does not support a feature. Each caller's catch then prints the trace and yields no
    // workspace.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setExpandEntityReferences(false);
    return factory;
  }

  /**
   * Being nested, this name refers here within WorkSpaceLoader and not to the workspace-switching
   * command class of the same name. Without a "this" workspace, the new XmlWorkSpace reports the
   * element's name attribute, which is an empty string when the attribute is absent.
   */
  private static class WorkSpaceCreator implements Creator {

    public Object create(String parentTag, Element elm,
      Object parentObj, String value, DecodeEngine decodeEngine) {
      // A WorkSpace given as "this" is used. Publishing it as a property lets creators of nested
      // tags reach it.
      WorkSpace ws = (WorkSpace) decodeEngine.getVariable("this");
      if (ws == null) {
        final String name = elm.getAttribute("name");
        ws = new XmlWorkSpace() {
          public String getWorkSpaceName() {
            return name;
          }
        };
      }
      decodeEngine.setProperty("workspace",ws); // to be used later by widgets
      return ws;
    }

    /**
     * Nothing to finish. Every creator here except CustomMenuCreator returns its object unchanged
     * at this step.
     */
    public Object editFinished(String parentTag, Element elm,
      Object parentObj, Object obj, DecodeEngine decodeEngine) {
      return obj;
    }
  }


  private static class MenuBarCreator implements Creator {

    public Object create(String parentTag, Element elm,
      Object parentObj, String value, DecodeEngine decodeEngine) {
      // Only an XmlWorkSpace can supply an existing bar; any other WorkSpace, or none, gets a
      // fresh one.
      WorkSpace ws = (WorkSpace) decodeEngine.getProperty("workspace");
      if(ws instanceof XmlWorkSpace) {
        JMenuBar menuBar = ((XmlWorkSpace) ws).getMenuBar();
        if(menuBar != null)
          return menuBar;
      }
      JMenuBar menuBar = new JMenuBar();
      // Client property read by the Plastic look and feel for its 3D bar style.
      menuBar.putClientProperty("Plastic.is3D",Boolean.TRUE);
      return menuBar;
    }

    public Object editFinished(String parentTag, Element elm,
      Object parentObj, Object obj, DecodeEngine decodeEngine) {
      return obj;
    }
  }

  private static class MenuCreator implements Creator {

    /**
     * Merges menus by title. A menu tag whose text equals an existing menu's text in the parent
     * bar or menu returns that menu and turns off adding, so its children are appended to it. For
     * example, two decodes each declaring a menu with text "File" yield one File menu holding both
     * sets of items. A missing text attribute reads as an empty string.
     */
    public Object create(String parentTag, Element elm,
      Object parentObj, String value, DecodeEngine decodeEngine) {

      String text_s = elm.getAttribute("text");

      // check to see if menu exists...
      if(parentObj instanceof JMenuBar) {
        JMenuBar mbar = (JMenuBar) parentObj;

        // parent should be instance of JMenuBar
        int count = mbar.getMenuCount();
        for(int i=0;i<count;i++) {
          // getMenu gives null for a bar child that is not a JMenu, hence the null check.
          JMenu m = mbar.getMenu(i);
          if( m!=null && text_s.equals(m.getText()) ) {
            decodeEngine.setDoAdd(false); // do no add to parent
            return m; // return the object that already exists
          }
        }
      }
      else if(parentObj instanceof JMenu) {
        // parent is a JMenu...
        JMenu current = (JMenu) parentObj;
        int count = current.getMenuComponentCount();
        for(int i=0;i<count;i++) {
          // Only submenus are compared; other menu components are skipped.
          Component comp = current.getMenuComponent(i);
          if(comp!=null && comp instanceof JMenu) {
            JMenu m = (JMenu) comp;
            if( text_s.equals(m.getText()) ) {
              decodeEngine.setDoAdd(false); // do no add to parent
              return m;
            }
          }
        }
      }

      // With no match, or a parent that is neither a bar nor a menu, a new menu is created and the
      // engine adds it as usual.
      return new JMenu();
    }

    public Object editFinished(String parentTag, Element elm,
      Object parentObj, Object obj, DecodeEngine decodeEngine) {
      return obj;
    }
  }


  private static class ToolBarCreator implements Creator {

    public Object create(String parentTag, Element elm,
      Object parentObj, String value, DecodeEngine decodeEngine) {
      // Same reuse rule as the menubar: an XmlWorkSpace's existing toolbar is extended.
      WorkSpace ws = (WorkSpace) decodeEngine.getProperty("workspace");
      if(ws instanceof XmlWorkSpace) {
        JToolBar toolBar = ((XmlWorkSpace) ws).getToolBar();
        if(toolBar != null)
          return toolBar;
      }

      JToolBar toolBar = new JToolBar();
      toolBar.putClientProperty("Plastic.is3D", Boolean.TRUE);

      return toolBar;
    }

    public Object editFinished(String parentTag, Element elm,
      Object parentObj, Object obj, DecodeEngine decodeEngine) {
      return obj;
    }
  }

  /**
   * Collects a custommenu element's attributes through its public fields; editFinished replaces it
   * with the real menu.
   */
  public static class CustomMenuHelper implements NoAdd {
    public String command;
    public String text;
    /**
     * Zero means no mnemonic was given, which leaves the global menu's own mnemonic unchanged.
     */
    public int mnemonic;
  }

  private static class CustomMenuCreator implements Creator {

    public Object create(String parentTag, Element elm,
      Object parentObj, String value, DecodeEngine decodeEngine) {
      return new CustomMenuHelper();
    }

    public Object editFinished(String parentTag, Element elm,
      Object parentObj, Object obj, DecodeEngine decodeEngine) {
      // Attributes are applied only here, after the element's setters have filled the helper. The
      // global stored under the command name must be a JMenu. It is retitled, given the mnemonic
      // if one was set, and added to the parent explicitly. Returning it makes the menu, not the
      // helper, the element's result.
      if(obj!=null && (obj instanceof CustomMenuHelper)) {
        CustomMenuHelper helper = (CustomMenuHelper) obj;
        JMenu customMenu = (JMenu) Main.getGlobal(helper.command);
        customMenu.setText(helper.text);
        if(helper.mnemonic != 0)
          customMenu.setMnemonic(helper.mnemonic);
        decodeEngine.addChild(parentTag,  elm,  parentObj, customMenu);
        return customMenu;
      }
      return obj;
    }
  }

  private static class MenuItemCreator implements Creator {

    public Object create(String parentTag, Element elm,
      Object parentObj, String value, DecodeEngine decodeEngine) {
      // The command named in the element is bound into the item by JMenuFactory for the workspace
      // being decoded; the cast requires that workspace to be an XmlWorkSpace.
      String cmd = elm.getAttribute("command");

      XmlWorkSpace ws = (XmlWorkSpace) decodeEngine.getProperty("workspace");

      return JMenuFactory.createMenuItem(ws, cmd);
    }

    public Object editFinished(String parentTag, Element elm,
      Object parentObj, Object obj, DecodeEngine decodeEngine) {
      return obj;
    }
  }

  private static class ButtonCreator implements Creator {

    public Object create(String parentTag, Element elm,
      Object parentObj, String value, DecodeEngine decodeEngine) {
      String cmd = elm.getAttribute("command");
      // As for menu items, the button is built by JToolBarFactory from the command and the
      // published XmlWorkSpace.
      XmlWorkSpace ws = (XmlWorkSpace) decodeEngine.getProperty("workspace");

      return JToolBarFactory.createButton(ws, cmd);
    }

    public Object editFinished(String parentTag, Element elm,
      Object parentObj, Object obj, DecodeEngine decodeEngine) {
      return obj;
    }
  }

  private static class SeparatorCreator implements Creator {

    public Object create(String parentTag, Element elm,
      Object parentObj, String value, DecodeEngine decodeEngine) {

      // The separator is added to the parent here, and any other parent type gets none. Null is
      // returned because the element has no object of its own.
      if(parentObj instanceof JToolBar)
        ((JToolBar) parentObj).addSeparator();
      else if(parentObj instanceof JMenu)
        ((JMenu) parentObj).addSeparator();
      return null;
    }

    public Object editFinished(String parentTag, Element elm,
      Object parentObj, Object obj, DecodeEngine decodeEngine) {
      return obj;
    }
  }

  /**
   * Takes an XML resource configuration for a WorkSpace and creates the
   * WorkSpace
   *
   * @param xmlRC
   * @return null if decoding fails
   */
  public static Object decode(String xmlRC) {
    // Each call builds its own parser and CookXml. With no "this" object the workspace tag makes a
    // new XmlWorkSpace, which is not registered with WorkSpaceManager.
    try {
      CookXml cookXml = new CookXml(
        newDocumentBuilderFactory().newDocumentBuilder(), s_tagLibrary, null);
      return cookXml.xmlDecode(xmlRC);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  public static Object decode(DocumentElement elm) {
    // Same as the string overload, starting from an already parsed element: a plugin's workspace
    // section, decoded into the workspace its name attribute names.
    try {
      // If no workspace is registered under the name, ws is null and the workspace tag creates a
      // new, unregistered one instead.
      WorkSpace ws = WorkSpaceManager.getWorkSpace(elm.getElement().getAttribute("name"));
      CookXml cookXml = new CookXml(
        newDocumentBuilderFactory().newDocumentBuilder(), s_tagLibrary, ws);
      return cookXml.xmlDecode(elm);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Handles the workspace tag of plugin descriptors. With a src attribute it decodes that file
   * into the workspace registered under name, so the file's menus and tools merge into it. For
   * example, name="Main" src="main.xml" default="true" loads main.xml into Main and makes Main
   * current.
   */
  private static class PluginWorkSpaceCreator implements Creator {

    public Object create(String parentTag, Element elm,
      Object parentObj, String value, DecodeEngine decodeEngine) {
      String name = elm.getAttribute("name");
      String src = elm.getAttribute("src");

      try {
        WorkSpace ws;
        // Without a src nothing is loaded, but the tag can still set the default.
        if(src != null && src.length() > 0) {
          ws = WorkSpaceManager.getWorkSpace(name);

          System.out.println("Loading work space " + name + " from " + src);
          CookXml cookXml = new CookXml(
            newDocumentBuilderFactory().newDocumentBuilder(),
            WorkSpaceLoader.s_tagLibrary, ws);
          
          // do the loading
          cookXml.xmlDecode(src);
        }
      } catch(Exception ex) {
        // A failed load is only printed, so the default attribute below is still honoured.
        ex.printStackTrace();
      }

      // make default work space depending on the "default" attribute
      if("true".equals(elm.getAttribute("default"))) {
          // WorkSpaceManager ignores this if no workspace has that name or it is already current.
          WorkSpaceManager.setCurrentWorkSpace(name);
      }

      // The tag yields no object in the plugin document itself.
      return null;
    }

    public Object editFinished(String parentTag, Element elm,
      Object parentObj, Object obj, DecodeEngine decodeEngine) {
      return obj;
    }
  }
}
