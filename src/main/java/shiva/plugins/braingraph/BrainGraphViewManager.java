/*
 * Keeps a static registry of view factories, each under a string key with a display name, and
 * resolves the default key. start registers the hyperbolic and tree factories. The panel reads the
 * names for its chooser and looks factories up by key. The default key is read from user
 * preferences and then cached.
 */
package shiva.plugins.braingraph;

import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import shiva.interfaces.ShivaPlugin;

/**
 * Manages various BrainGraphViews.
 */
public class BrainGraphViewManager implements ShivaPlugin {
    public static final String PLUGIN_DESCRIPTION = "BrainGraph views management";

    public static void start() {
        addBrainGraphViewFactory("hyperView", "Hyperbolic View", new BGHyperViewFactory());
        addBrainGraphViewFactory("treeView", "Tree View", new BGTreeViewFactory());
    }

    private static final String PREF_BG = "BrainGraphView";
    private static final String PREF_DEFAULT = "default";

    /**
     * TreeMaps keep the keys sorted, which fixes the chooser order and which key the default falls
     * back to.
     */
    private static final Map s_nameMap = new TreeMap();
    private static final Map s_factoryMap = new TreeMap();

    private static String s_defaultFactoryKey = null;

    /**
     * A null key is skipped; reusing a key replaces its name and factory.
     */
    public static void addBrainGraphViewFactory(String key, String name, BrainGraphViewFactory factory) {
        if (key == null) {
            return;
        }

        s_nameMap.put(key, name);
        s_factoryMap.put(key, factory);
    }

    public static void removeBrainGraphViewFactory(String key) {
        s_nameMap.remove(key);
        s_factoryMap.remove(key);
    }

    public static BrainGraphViewFactory getViewFactory(String key) {
        return (BrainGraphViewFactory)s_factoryMap.get(key);
    }

    public static String getViewFactoryName(String key) {
        return (String)s_nameMap.get(key);
    }

    /**
     * Returns the live map, not a copy, so later registrations show through it.
     */
    public static Map getViewFactoryNames() {
        return s_nameMap;
    }

    public static BrainGraphViewFactory getDefaultViewFactory() {
        String key = getDefaultViewFactoryKey();
        if (key == null) {
            return null;
        }

        return (BrainGraphViewFactory)s_factoryMap.get(key);
    }

    /**
     * The first non-null result is cached and returned from then on. If the preference is
     * unreadable, missing or names no registered factory, the smallest registered key is used;
     * with only the two factories from start, that is "hyperView". With nothing registered, the
     * stored key is returned as is.
     */
    public static String getDefaultViewFactoryKey() {
        if (s_defaultFactoryKey != null) {
            return s_defaultFactoryKey;
        }

        String key;
        try {
            Preferences pref = Preferences.userNodeForPackage(BrainGraphViewManager.class);
            pref = pref.node(PREF_BG);

            key = pref.get(PREF_DEFAULT, null);
        } catch (Exception ex) {
            key = null;
        }

        if (s_factoryMap.size() > 0) {
            if (key == null ||
                s_factoryMap.size() > 0 && s_factoryMap.get(key) == null) {
                key = (String)s_factoryMap.keySet().iterator().next();
            }
        }

        s_defaultFactoryKey = key;

        return key;
    }

    /**
     * Updates the cache and writes the preference. Null or unchanged keys are ignored, and storage
     * failures are swallowed.
     */
    public static void setDefaultViewFactoryKey(String key) {
        if (key == null) {
            return;
        }

        if (key.equals(s_defaultFactoryKey)) {
            return;
        }

        s_defaultFactoryKey = key;

        try {
            Preferences pref = Preferences.userNodeForPackage(BrainGraphViewManager.class);
            pref = pref.node(PREF_BG);

            pref.put(PREF_DEFAULT, key);
        } catch (Exception ex) {
        }
    }
}
