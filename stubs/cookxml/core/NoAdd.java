// Replacement of the cookxml library for this build, written from the project's callers only.
package cookxml.core;

/** Marker: objects of this type are never added to their parent element's object. */
public interface NoAdd {
}
