package shiva.tools;

import cookxml.core.DecodeEngine;
import cookxml.core.TagLibrary;
import cookxml.core.adder.DefaultAdder;
import cookxml.core.creator.Creator;
import cookxml.core.exception.CookXmlException;
import cookxml.core.exception.CreatorException;

import org.w3c.dom.Element;

import shiva.interfaces.ShivaPlugin;
import shiva.pluginmanager.PluginManager;
import shiva.workspace.WorkSpaceLoader;

/**
 *
 * This plugin loader class loads Java3D related plugins only if Java3D is installed.
 */
public class Java3DLoader implements Creator, ShivaPlugin {
    /**
     * plugin description
     */
    public static final String PLUGIN_DESCRIPTION = "Java3D Loader";
    /**
     * singleton
     */
    private static final Java3DLoader s_instance = new Java3DLoader();

    /**
     * Registers the "java3d" tag with the plugin and workspace tag libraries.
     */
    public static void start() {
        // The same singleton creator goes into both libraries, so the java3d tag works in both
        // plugin files and workspace files.
        updateTagLibrary(PluginManager.getTagLibrary());
        updateTagLibrary(WorkSpaceLoader.getTagLibrary());
    }

    /**
     * updateTagLibrary
     *
     * @param tl TagLibrary
     */
    private static void updateTagLibrary(TagLibrary tl) {
        tl.setCreator("java3d", s_instance);
        tl.setAdder("java3d", DefaultAdder.getInstance());
    }

    /**
     * Constructor.
     */
    private Java3DLoader() {
    }

    /**
     * Returns the parent object when Java3D is installed, so that nested
     * plugins are loaded; otherwise returns null.
     *
     * @param parentTag String
     * @param elm       Element
     * @param parent    Object
     * @param id        String
     * @param engine    DecodeEngine
     * @return Object
     * @throws CreatorException
     */
    public Object create(final String parentTag, final Element elm, final Object parent, final String id,
                         final DecodeEngine engine) throws CreatorException {

        // The java3d element itself is never added to its parent, whichever branch runs.
        engine.setDoAdd(false);

        if (installedJava3D()) {
            System.out.println("Java3D installed.  Loading Java3D related plugin.");
            // Returning the enclosing object gives nested tags the same parent as if they were
            // written outside the java3d tag; null is returned when Java3D is absent.
            return parent;
        } else {
            System.out.println("Java3D not installed.");
            return null;
        }
    }

    /**
     * Completes the decodeing process and returns the decoded object.
     *
     * @param parentTag String the parent tag.
     * @param elm       Element the element being decoded.
     * @param parent    Object the parent object.
     * @param data      Object the object being returned from create.
     * @param engine    DecodeEngine The engine calling this Creator.
     * @return Object
     * @throws CookXmlException
     */
    public Object editFinished(final String parentTag, final Element elm, final Object parent, final Object data,
                               final DecodeEngine engine) throws CookXmlException {
        System.out.println("Finished loading Java3D related plugins.");

        return data;

    }

    /**
     * installedJava3D
     *
     * @return boolean
     */
    public static boolean installedJava3D() {
        // Class.forName never returns null, so the result depends only on whether it throws.
        Class cl = null;
        try {
            cl = Class.forName("javax.media.j3d.VirtualUniverse");

            if (cl != null) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable t) {
            return false;
        }

    }
}
