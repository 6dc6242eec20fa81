package shiva.tools;

import cookxml.core.CookXml;
import cookxml.core.TagLibrary;
import cookxml.core.adder.DefaultAdder;
import cookxml.core.creator.DefaultCreator;
import cookxml.core.setter.DefaultSetter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import shiva.core.Main;
import shiva.interfaces.ShivaPlugin;
import shiva.sliceview.colormaps.ColorMap;

/**
 * This class defines "colormaps" tag and it's functionalities.
 */
public class ColorMapLoader implements ShivaPlugin {
    /** Plugin's description */
    public static final String PLUGIN_DESCRIPTION = "Command Resource Loader";
    private static final String s_instanceFunc = "getInstance";
    private static TagLibrary s_tagLib;
    /** static initialization of TagLibrary (similar to costructor */
    static {
        // setting up cookxml for colormaps:..
        s_tagLib = new TagLibrary();
        // Built once when the class loads, apart from the swing library, so colormap files only
        // know the tags set up here.
        setupPluginTags(s_tagLib);
    }
    /** setup CookXml tags for "colormaps" tag */
    private static void setupPluginTags(TagLibrary tl) {
        // setting up cookxml for colormaps:..
        tl.setCreator("colormaps", DefaultCreator.getCreator(ColorMapLoader.class));
        tl.setCreator("colormap", DefaultCreator.getCreator(ColorMapHelper.class, true));
        // A null tag registers this adder and setter for every tag in this library.
        tl.setAdder(null, DefaultAdder.getInstance());
        tl.setSetter(null, null, DefaultSetter.getInstance());
    }
    /** helper class for colormap tag */
    public static class ColorMapHelper {
        /**
         * Field names match the colormap attributes. "Class" is capitalised because "class" is a
         * Java keyword.
         */
        public String name;
        public String Class;
    }
    /** start method is the entry point for this plugin. */
    public static void start(String path) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            CookXml cookXml = new CookXml(db, s_tagLib, null);
            // Any failure is printed and swallowed, and startup continues without these color
            // maps.
            cookXml.xmlDecode(path);
        } 
        catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Registers a color map with the color map manager.
     *
     * @effects loads the class named in the colormap tag, obtains its
     *          instance and registers it under the given name.
     */
    public void add(ColorMapHelper h) {
        String className = h.Class;
        String colorMapName = h.name;
        try {
            // The named class must have a public static no-argument getInstance(); an instance
            // method has no target here and fails.
            Class cls = Main.class.getClassLoader().loadClass(className);
            Object obj = cls.getMethod(s_instanceFunc, null).invoke(null, null);
            // An object that is not a ColorMap, or a null one, is skipped without any message.
            if (obj != null && obj instanceof ColorMap) {
                ColorMap cm = (ColorMap) obj;
                ColorMapManager.getInstance().registerColorMap(colorMapName, cm);
                System.out.println("loaded colormap " + colorMapName + " from " + className);
            }
        } 
        catch (Exception ex) {
            System.err.println("Failed to load colormap " + colorMapName + " from " + className);
        }
    }


}
