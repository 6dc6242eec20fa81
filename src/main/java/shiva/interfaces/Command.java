package shiva.interfaces;

/**
 * Command Interface. This interface is used to describe 
 * functionality which changes data. 
 * This functionality should be used in an undo manager.
 */
public interface Command
{
}
