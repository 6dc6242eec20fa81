package shiva.plugins.filefilters.braingraph.gml;

/**
 * Exception for parsing errors when reading gml files
 *   
 */
public class ParseError extends Exception {

  /**
   * Constructor for the object
   *
   * @param  message  the error message
   */
  public ParseError(String message) {
    // GmlReader turns this into the text of the IOException it throws.
    super(message);
  }
}
