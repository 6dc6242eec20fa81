package shiva.interfaces;

/**
 * Interface for handling options from commandline.
 */
public interface OptionHandler
{
	/**
	 * Return wether this option needs an option parameter.
	 */
	boolean needParameter ();

	/**
	 * Test if the option is a toggle option.
	 * A toggle option usually is one which can be used with a + or -;
	 * such as the -v option which can either be specified
	 * with a + or a - e.g. +v.
	 * A non-toggle option can only be set with a specific option
	 * value e.g. -burst=40.
	 *
	 * @return wether this is a toggle option or not.
	 */
	boolean isToggleOption ();

	/**
	 * Handle option 
	 * 
	 * @param tag The toggle value for the option depending on the parameter
	 * <EMPH>isToggleOption()</EMPH>.
	 * @param opt The optional option string when <EMPH>needParameter()</EMPH>
	 * returns true.
	 */
	void handleOption ( boolean tag, String opt );
}
