/*
 * Plugin that decodes a CookXML config so that call and set tags reflectively invoke a static
 * String method or assign a static field. Each globals or os tag yields a PreferenceLoader, and
 * whether its children are applied depends on m_canParse, which the constructor takes from a
 * first-run flag kept in java.util.prefs and then clears. As a result, these tags are applied on
 * the first launch for a user and skipped afterwards unless a debug attribute turns parsing back
 * on. An os block applies only when the os.name property contains its name.
 */
package shiva.plugins.preference;

import cookxml.common.Common;
import cookxml.common.InheritableTagLibrary;
import cookxml.core.CookXml;
import cookxml.core.DecodeEngine;
import cookxml.core.NoAdd;
import cookxml.core.TagLibrary;
import cookxml.core.adder.DefaultAdder;
import cookxml.core.creator.Creator;
import cookxml.core.creator.DefaultCreator;
import cookxml.core.setter.DefaultSetter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.prefs.Preferences;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import shiva.interfaces.ShivaPlugin;

/**
   Parse a CookXml formatted preference file and make the calls
   and field settings it lists on the first run.

 */
public class PreferenceLoader implements
	ShivaPlugin, NoAdd
{
	//*********** plugin tags

	// Optional plugin description
	public static final String PLUGIN_DESCRIPTION   = "Preference Loader";

	//******* Globals
	public static final String OS          = System.getProperty("os.name").toLowerCase();

	/**
	 * Parameter list for call targets: the method must take exactly one String.
	 */
	public static final Class []  PARAM        = new Class [] { String.class };

	public static final String PREF_LOADER    = "preferenceloader";
	public static final String PREF_FIRSTRUN  = "firstRun";


	//******* CookXML TAGS

	private static InheritableTagLibrary s_tagLib = new InheritableTagLibrary();

	static { Common.setupCommonTags(s_tagLib);  setupPluginTags(s_tagLib); }

	private static void setupPluginTags(TagLibrary tagLibrary)
	{
		// globals maps to PreferenceLoader itself, so a root element yields a loader and its call
		// and set children are handed to the add overloads.
		tagLibrary.setCreator("globals", DefaultCreator.getCreator(PreferenceLoader.class));
		tagLibrary.setCreator("call",    DefaultCreator.getCreator(CallHelper.class, true));
		tagLibrary.setCreator("set",     DefaultCreator.getCreator(SetHelper.class,  true));
		tagLibrary.setCreator("os",      new OSCreator());

		// The default adder and setter apply to every tag.
		tagLibrary.setAdder(null, DefaultAdder.getInstance());

		tagLibrary.setSetter(null, null, DefaultSetter.getInstance());
	}


	/*** OS Handler */

	public static class CallHelper
	{
		public String Class;
		public String function;
		public String value;
	}

	public static class SetHelper
	{
		public String Class;
		public String field;
		public String value;
	}

	private static class OSCreator implements Creator
	{
		public Object create(String parentTag, Element elm,
							 Object parentObj, String value,
							 DecodeEngine decodeEngine)
		{
			String osName = elm.getAttribute("name");
			// A substring test on the lower-cased os.name, e.g. a name of win matches windows 10;
			// a missing name attribute reads as an empty string, which is found at index 0 and so
			// matches every system. A non-matching name returns null, so no loader exists for the
			// block's children.
			if (OS.indexOf(osName.toLowerCase()) < 0) return null;

			// The enclosing loader has already consumed the first-run flag, so the block parses as
			// that loader does, unless its own debug attribute turns parsing on.
			PreferenceLoader loader = new PreferenceLoader();
			if (parentObj instanceof PreferenceLoader)
				loader.m_canParse = ((PreferenceLoader)parentObj).m_canParse;
			return loader;
		}

		public Object editFinished(String parentTag, Element elm,
								   Object parentObj, Object obj,
								   DecodeEngine decodeEngine)
		{   return obj;  }
	}

	/**
	 * Failures while building the parser or decoding are printed and swallowed, so they never
	 * propagate to the caller.
	 */
	public static void start(String configFile)
	{
		try
		{
			CookXml cookXml = new CookXml(
				DocumentBuilderFactory.newInstance().newDocumentBuilder(),
				s_tagLib, null);

			cookXml.xmlDecode(configFile);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	public static boolean isFirstRun()
	{
		try
		{
			// The flag is stored in the user preferences node for this package, under the child
			// node preferenceloader.
			Preferences pref = Preferences.userNodeForPackage(PreferenceLoader.class);
			pref = pref.node(PREF_LOADER);
			// With no stored flag this is the first run, so it defaults to true. Any error gives
			// false.
			return pref.getBoolean(PREF_FIRSTRUN, true);
		}
		catch (Exception ex) { }

		return false;
	}

	public static void setFirstRun(boolean b)
	{
		try
		{
			Preferences pref = Preferences.userNodeForPackage(PreferenceLoader.class);
			pref = pref.node(PREF_LOADER);
			// Write errors are ignored silently.
			pref.putBoolean(PREF_FIRSTRUN, b);
		}
		catch (Exception ex) { }
	}

	//*************** Definitions

	private boolean m_canParse = true;

	public PreferenceLoader()
	{
		// The first loader built clears the flag. An os block's loader then takes its parent's
		// parsing state (OSCreator); setDebug(true) turns parsing on in any loader.
		if (isFirstRun())
		{
			m_canParse = true;
			// Cleared here so that a second loader built during the same decode, such as one for
			// an os block, starts with parsing off.
			setFirstRun(false);
		}
		else
			m_canParse = false;
	}

	/**
	 * Only true has an effect: it turns parsing on and clears the flag; false leaves the current
	 * state as it is.
	 */
	public void setDebug(boolean b)
	{
		if (b)
		{
			setFirstRun(false);
			m_canParse = true;
		}
	}

	/**
	 * Left empty: the name attribute is matched in OSCreator, and this method only gives that
	 * attribute a place to go.
	 */
	public void setName(String osName)
	{

	}

	public void add(CallHelper helper)
	{
		// With parsing off, the call is skipped silently.
		if (! m_canParse) return;

		String className = helper.Class;
		String funcName  = helper.function;
		String value     = helper.value;

		try
		{
			// The method must be public static with one String parameter, since invoke passes null
			// as the target; a null class or function name ends in the generic catch.
			Class cl = Class.forName(className);
			Method func = cl.getMethod(funcName, PARAM);
			// An exception thrown by the target arrives wrapped and is printed, not rethrown.
			func.invoke(null, value);
		}
		catch(ClassNotFoundException ex)
		{ System.out.println("Class not found: " + className); }
		catch(NoSuchMethodException ex)
		{ System.out.println("Method not found: " + className + "->" + funcName); }
		catch(Exception ex) { ex.printStackTrace(); }
	}


	public void add(SetHelper helper)
	{
		if (! m_canParse) return;

		String className = helper.Class;
		String varName   = helper.field;
		String value     = helper.value;

		try
		{
			// Same lookup as for calls, but for a public static field; because the value is a
			// String, setting a field of any other type fails and is printed by the generic catch.
			Class cl = Class.forName(className);
			Field var = cl.getField(varName);
			var.set(null, value);
		}
		catch(ClassNotFoundException ex)
		{ System.err.println("Class not found: " + className); }
		catch(NoSuchFieldException ex)
		{ System.err.println("Method not found: " + className + "[" + varName + "]"); }
		catch(Exception ex) { ex.printStackTrace(); }
	}
}
