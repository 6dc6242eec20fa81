// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core.exception;

public class CookXmlException extends Exception {
	public CookXmlException(String msg) {
		super(msg);
	}

	public CookXmlException(Throwable cause) {
		super(cause);
	}
}
