// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core.exception;

public class CreatorException extends CookXmlException {
	public CreatorException(Throwable cause) {
		super(cause);
	}
}
