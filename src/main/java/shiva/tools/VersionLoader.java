package shiva.tools;

import cookxml.core.DecodeEngine;
import cookxml.core.TagLibrary;
import cookxml.core.adder.DefaultAdder;
import cookxml.core.creator.Creator;
import cookxml.core.exception.CookXmlException;
import cookxml.core.exception.CreatorException;
import cookxml.core.setter.DoNothingSetter;

import org.w3c.dom.Element;

import shiva.interfaces.ShivaPlugin;
import shiva.pluginmanager.PluginManager;
import shiva.workspace.WorkSpaceLoader;

/**
 * Handles "release" elements in plugin and workspace configs so that only the block for the
 * running build is read.
 */
public class VersionLoader implements Creator, ShivaPlugin {
  public static final String PLUGIN_DESCRIPTION = "Version Loader";

  public static void start() {
    updateTagLibrary(PluginManager.getTagLibrary());
    updateTagLibrary(WorkSpaceLoader.getTagLibrary());
  }

  private static void updateTagLibrary(TagLibrary tagLibrary) {
    tagLibrary.setCreator("release", s_instance);
    // title and default are read only in create, so their setters do nothing.
    tagLibrary.setSetter("release", "title", DoNothingSetter.getInstance());
    tagLibrary.setSetter("release", "default", DoNothingSetter.getInstance());
    tagLibrary.setAdder("release", DefaultAdder.getInstance());
  }
  private static final VersionLoader s_instance = new VersionLoader();

  private VersionLoader() {
  }

  public Object create(String parentTag, Element elm, Object parentObj, String tag,
          DecodeEngine decodeEngine) throws CreatorException {
    // The release element itself is never added to its parent.
    decodeEngine.setDoAdd(false);
    // The title is the shiva package's Implementation-Title manifest attribute. No class sits in
    // package shiva itself, so the package may be unknown; then the build has no title.
    Package p = Package.getPackage("shiva");
    String title = (p == null) ? null : p.getImplementationTitle();
    // accept the release matching this build, or the default release when the build has no title
    if (elm.getAttribute("title").equals(title) ||
            (((title == null) || (title.length() == 0)) && "true".equals(elm.getAttribute("default")))) {
      // Returning the parent lets child elements attach to the enclosing object as if no release
      // element were there.
      return parentObj;
    }
    return null;
  }

  @Override
  public Object editFinished(String parentTag, Element elm, Object parentObj, Object obj,
          DecodeEngine decodeEngine) throws CookXmlException {
    return obj;
  }
}
