/*
 * Binds command-line flags to option handlers from an XML configuration. The tag library maps an
 * options element to an OptionLoader and each option element to an OptionHelper whose name, abbr
 * and handler fields come from the attributes. The adder passes each helper to add, which finds
 * the handler registered under that name and registers it with the option parser.
 */
package shiva.tools;

import cookxml.core.CookXml;
import cookxml.core.TagLibrary;
import cookxml.core.adder.DefaultAdder;
import cookxml.core.creator.DefaultCreator;
import cookxml.core.setter.DefaultSetter;

import java.util.Iterator;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import shiva.core.Main;
import shiva.interfaces.OptionHandler;
import shiva.interfaces.ShivaPlugin;

public final class OptionLoader implements ShivaPlugin {
  public static final String PLUGIN_DESCRIPTION = "Option Resource Loader";

  public static class OptionHelper {
    public String name;
    public String abbr;
    public String handler;
  }
  private static TagLibrary s_tagLib = new TagLibrary();

  public void add(OptionHelper helper) {
    String option = helper.abbr;
    String expanded = helper.name;
    String handlerName = helper.handler;
    // An unknown handler name drops the entry silently.
    OptionHandler handler = (OptionHandler) Main.getOption(handlerName);
    if (handler == null) {
      return;
    }
    // Only a one-character abbr becomes a short flag, and longer or empty ones are ignored. A
    // non-null name becomes a long flag independently.
    if ((option != null) && (option.length() == 1)) {
      Main.getOptionParser().addOption(option.charAt(0), handler);
    }
    if (expanded != null) {
      Main.getOptionParser().addOptionEx(expanded, handler);
    }
  }

  private static final class ListOptions implements OptionHandler {
    @Override
    public boolean isToggleOption() {
      return false;
    }

    @Override
    public boolean needParameter() {
      return false;
    }

    @Override
    public void handleOption(boolean on, String option) {
      // Copying into a TreeSet prints the registered names sorted and without duplicates, preceded
      // by their count.
      TreeSet set = new TreeSet(Main.getOptionNames());
      System.out.println("options : " + set.size());
      Iterator iter = set.iterator();
      while (iter.hasNext()) {
        System.out.println("\t" + iter.next());
      }
    }
  }

  public static void start(String configFile) {
    // Registered before decoding, so the configuration can bind a flag to it like any other
    // handler.
    Main.addOption("OptionLoader/listOptions", new ListOptions());

    try {
      DocumentBuilderFactory builderFactory =
              DocumentBuilderFactory.newInstance();
      // do not resolve external entities
      builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
      CookXml cookXml = new CookXml(docBuilder, s_tagLib, null);
      cookXml.xmlDecode(configFile);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  private static void setupPluginTags(TagLibrary tagLibrary) {
    tagLibrary.setCreator("options", DefaultCreator.getCreator(OptionLoader.class));
    tagLibrary.setCreator("option", DefaultCreator.getCreator(OptionHelper.class));

    tagLibrary.setAdder("options", DefaultAdder.getInstance());

    tagLibrary.setSetter("option", null, DefaultSetter.getInstance());
  }

  static {
    // The tag library is filled once when the class loads, before start can decode a file with it.
    setupPluginTags(s_tagLib);
  }
}
