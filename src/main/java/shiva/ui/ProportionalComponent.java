package shiva.ui;

/**
 * Interface that provides a container size a component's relative sizes.
 * This interface provides the relative "thickness" and "length" to a container
 * putting the component. Containers that do not recognize this interface
 * or those that do and provide a value of (1,1) should make the decision
 * for sizing a container based on the prefered or actual size of a component.
 */
public interface ProportionalComponent 
{
	// Returned value is the amount "lengthwise" and "thickness" the component
	// would prefer it was.  The container using the component is under
	// no obligation to respect this size. Return a value of (1,1) for
	// no ideal preference.
	public int[] getSizeProportions();
}
