// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core.exception;

public class AdderException extends CookXmlException {
	public AdderException(Throwable cause) {
		super(cause);
	}
}
